/*
 * Shows one forum post by hosting ForumDetailFragment under a top bar with back, share, bookmark
 * and title controls. Tapping the title opens ForumSortingDlg with this activity as its
 * SortListener, and each sort callback relabels the title and makes the fragment reload in the
 * chosen mode. Bookmarking needs a login; a successful post flips the icon through updateFavIcon,
 * and when the post is not yet bookmarked and WeChat or Weibo is installed, a share popup is shown
 * as well. Photo requests build an ImageChooserManager that onActivityResult feeds, send the
 * chosen file to PicCropActivity, and take the cropped result back through an RxBus PictureEvent
 * subscription before checking its size.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.helper.permissions.NoCameraPermissionException;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.BitmapUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.PictureEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.module.album.camera.IChooserListener;
import com.alvetro.niuwa.module.album.camera.IChooserType;
import com.alvetro.niuwa.module.album.camera.ImageChooserManager;
import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;
import com.alvetro.niuwa.module.course.main.fragment.AudioVideoShareFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.forum.detail.listener.SortListener;
import com.alvetro.niuwa.module.settings.PicCropActivity;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForumDetailActivity extends BaseActivity implements View.OnClickListener, ShareSuccessListener, SortListener, ChooseOrTakePhotoCallback {

    private static final String TAG = ForumDetailActivity.class.getSimpleName();

    private ImageView mShareImage;
    private ImageView mFavImage;
    private ForumDetailFragment mForumDetailFragment;

    /**
     * Bookmark state behind the icon; only updateFavIcon changes it, so the flag and the drawable
     * stay in step.
     */
    private boolean mFav = false;

    private TextView mTitleName;

    /**
     * Chooser from the latest takePhoto or chooseFromAlbum call; each call replaces it, and it
     * stays null until the first one.
     */
    private ImageChooserManager icm;

    /**
     * Original path of the last chosen image; cropOrShowPic crops this path again when a result
     * has the wrong shape.
     */
    public String mPicturePath;
    private Uri mOutputFileUri;

    /**
     * Kept so addPicEventObserver can tell whether a live PictureEvent subscription already exists
     * and avoid adding a second one.
     */
    private Subscription mPicEventSubscription;

    /**
     * All four sort callbacks use the same order: show progress, relabel the title, set the
     * fragment's mode, then reset the list so it reloads under that mode.
     */
    @Override
    public void onSortNew() {

        mForumDetailFragment.showProgress();
        mTitleName.setText("正序查看");

        mForumDetailFragment.doShowAscOrderAction();

        mForumDetailFragment.doResetListView();
    }

    @Override
    public void onSortOld() {

        mForumDetailFragment.showProgress();
        mTitleName.setText("倒序查看");

        mForumDetailFragment.doShowDescOrderAction();

        mForumDetailFragment.doResetListView();
    }

    @Override
    public void onOnlyShowRoot() {

        mForumDetailFragment.showProgress();
        mTitleName.setText("只看楼主");

        mForumDetailFragment.doShowOwnerAction();

        mForumDetailFragment.doResetListView();
    }

    @Override
    public void onJumpFlr(int flr) {

        mForumDetailFragment.showProgress();
        mTitleName.setText("跳转楼层");

        mForumDetailFragment.doJumpAction(flr);

        mForumDetailFragment.doResetListView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.action_share:
                FragmentManager fm = getSupportFragmentManager();
                ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fm);
                // When the share dialog is already added and visible, the click is ignored so the
                // fragment is not added twice.
                if (fragment.isAdded() && !fragment.isHidden()) {
                    break;
                }
                // If getRoot returns null, nothing is tracked and no dialog appears.
                ForumDetailSets.SingleForum obj = (ForumDetailSets.SingleForum) mForumDetailFragment.getRoot();
                if (obj != null) {
                    Map<String, Object> mapAmp = new HashMap<>();
                    mapAmp.put("Room", obj.meta.boid);
                    mapAmp.put("Title", obj.res.ttl);
                    AnalyticsTracker.getInstance().trackEvent("Post Share Dialog", mapAmp);
                    fragment.setData(obj.res.thmb, obj.res.ttl, obj.res.abst, obj._id, 0);
                    fragment.setSource("post");
                    fragment.show(fm);
                }
                break;
            case R.id.fav_iv:
                fav();
                break;
            case R.id.title_name_tv:
                // The sort dialog gets the current floor count and sort type so it opens showing
                // the current state.
                ForumSortingDlg dlg = ForumSortingDlg.findOrCreateFragment(getSupportFragmentManager());
                dlg.setListener(this);
                dlg.setTotalFlr(mForumDetailFragment.getTotalFlr());
                dlg.setSortType(mForumDetailFragment.getSortingType());
                dlg.show(getSupportFragmentManager());
                break;
        }
    }

    /**
     * Logged in and not yet bookmarked, with WeChat or Weibo installed, leads to doShareFav; every
     * other logged-in case, including removing a bookmark, only posts. For example, with mFav true
     * the post runs and success calls updateFavIcon(false). A guest gets a login message and the
     * sign-in screen.
     */
    private void fav() {
        UserInfoManager accountCenter = UserInfoManager.getInstance();
        if (accountCenter.isLoggedIn()) {
            ForumDetailSets.SingleForum root = (ForumDetailSets.SingleForum) mForumDetailFragment.getRoot();
            // Same test as !mFav && (WeChat installed || Weibo installed).
            if ((!mFav && AppInstallChecker.getInstance().isWeChatInstalled()) || (!mFav && AppInstallChecker.getInstance().isWeiboInstalled())) {
                doShareFav();
            } else {
                performFavPost();
            }
        } else {
            SystemMsgService.showResource(R.string.fav_forum_need_login);
            Intent intent = SignInActivity.makeIntent(this);
            startActivity(intent);
        }
    }

    /**
     * The same request serves both to add and to remove a bookmark: the body holds only the post
     * id, and on success the icon flips from whatever mFav was. Network work runs on the io
     * scheduler and results arrive on the main thread. The subscription goes into
     * getSubscriptions().
     */
    private void performFavPost() {
        ForumDetailSets.SingleForum obj = (ForumDetailSets.SingleForum) mForumDetailFragment.getRoot();
        if (obj != null) {
            Map<String, Object> mapAmp = new HashMap<>();
            mapAmp.put("Room", obj.meta.boid);
            mapAmp.put("Title", obj.res.ttl);
            AnalyticsTracker.getInstance().trackEvent("Post Bookmark", mapAmp);
            FavDataEntity favDataEntity = new FavDataEntity(obj._id, null);
            String json = JsonHelper.toJson(favDataEntity);
            RequestBody body = JsonRequestBodies.toJsonBody(json);
            getSubscriptions().add(ApiClient.getInstance().apiService().postFav(body)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {
                            handleFavResult(aVoid);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request only shows a retry message; mFav and the icon keep
                            // their old values.
                            SystemMsgService.show("操作失败，请重试");
                        }

                        public void handleFavResult(Void aVoid) {
                            updateFavIcon(!mFav);
                        }
                    }));
        }
    }

    /**
     * Starts the bookmark post and then shows the share popup at once, without waiting for the
     * post's result. An IllegalStateException thrown anywhere in this block is reported to
     * CrashReporter instead of propagating.
     */
    private void doShareFav() {
        try {
            performFavPost();
            ForumDetailSets.SingleForum obj = (ForumDetailSets.SingleForum) mForumDetailFragment.getRoot();
            if (obj != null) {
                ForumDetailSets.ForumResPart res = obj.res;
                AudioVideoShareFragment fragment = AudioVideoShareFragment.findOrCreateFragment(getSupportFragmentManager());
                fragment.setEventName("Read View");
                String content = "赶快和宝贝一起来学吧";
                fragment.setTopIconRes(R.drawable.img_pop_favorarticle);
                fragment.setShareText(getResources().getString(R.string.post_pop_sharetext));
                // The popup is given the post's thumbnail, title and id, together with fixed text
                // and resources for the bookmark-success message.
                fragment.setData(res.thmb, res.ttl, content, obj._id, 0, null, null, false, 0, "0", null, R.drawable.round_corner_drak_purple_bg, getString(R.string.collect_success), getString(R.string.collect_article_txt), 0.68f);
                fragment.setSource("read");
                // The ShareSuccessListener callbacks in this activity are empty, so a share
                // outcome changes nothing here.
                fragment.setShareSuccessListener(this);
                fragment.show(getSupportFragmentManager());
            }
        } catch (IllegalStateException ise) {
            CrashReporter.logException(ise);
        }
    }

    public void updateFavIcon(boolean fav) {
        mFav = fav;
        mFavImage.setBackgroundResource(mFav ? R.drawable.nav_icon_bookmark : R.drawable.nav_icon_unbookmark);
    }

    /**
     * INVISIBLE keeps the icons' layout space. A null or empty title falls back to the default
     * forum-detail title resource.
     */
    public void showFavAndShare(boolean show, String titleName) {
        mShareImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mFavImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mTitleName.setText(TextUtils.isEmpty(titleName) ? getString(R.string.action_bar_title_forum_detail) : titleName);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; only when onBack returns false does the activity finish
        // with a reverse slide.
        if (!mForumDetailFragment.onBack()) {
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);
        findViewById(R.id.action_back).setOnClickListener(this);
        mShareImage = (ImageView) findViewById(R.id.action_share);
        mShareImage.setOnClickListener(this);
        mFavImage = (ImageView) findViewById(R.id.fav_iv);
        mFavImage.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name_tv);
        mTitleName.setOnClickListener(this);
        // An instance already registered in the fragment manager is reused before it is added to
        // the container.
        mForumDetailFragment = ForumDetailFragment.findOrCreateFragment(getSupportFragmentManager());
        getSupportFragmentManager().beginTransaction().add(R.id.container, mForumDetailFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // request codes handed to the image chooser
                case IChooserType.REQUEST_PICK_SINGLE_PICTURE:
                case IChooserType.REQUEST_CAPTURE_PICTURE:
                    // The result is dropped when no chooser has been created yet.
                    if (icm != null) {
                        icm.submit(requestCode, data);
                    }
                    break;
                // Request code 9001 runs the whole bookmark flow again, including the login check.
                case 9001:
                    fav();
                    break;
            }
        }
    }

    @Override
    public void takePhoto() {
        // Every exception is swallowed; a message appears only for NoCameraPermissionException.
        try {
            doTakeOrChoosePhoto(IChooserType.REQUEST_CAPTURE_PICTURE);
        } catch (Exception e) {
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showResource(R.string.camera_open_failed);
            }
        }
    }

    @Override
    public void chooseFromAlbum() {
        try {
            doTakeOrChoosePhoto(IChooserType.REQUEST_PICK_SINGLE_PICTURE);
        } catch (Exception e) {
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showResource(R.string.camera_open_failed);
            }
        }
    }

    private void doTakeOrChoosePhoto(int type) throws Exception {
        icm = new ImageChooserManager(this, type);
        // The listener is attached before choose() starts the chooser, so the result callbacks
        // have a target.
        icm.setImageChooserListener(new IChooserListener() {
            @Override
            public void onImageChosen(ChosenImage chosenImage) {
                mPicturePath = chosenImage.getFilePathOriginal();
                String width = chosenImage.getMediaWidth();
                String height = chosenImage.getMediaHeight();
                int h = 0;
                int w = 0;
                try {
                    h = Integer.valueOf(height);
                } catch (Exception e) {
                }
                try {
                    w = Integer.valueOf(width);
                } catch (Exception e) {
                }
                // Inside this callback the chosen picture always goes to cropping; its size is
                // checked afterwards, in onNormalPicUpdate.
                jumpToCrop(mPicturePath);
            }

            @Override
            public void onError(final String s) {
                // runOnUiThread shows the message on the main thread, whichever thread reports the
                // error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemMsgService.showResource(R.string.pic_choose_faile_tips);
                    }
                });
            }
        });
        icm.choose();
    }


    private void cropOrShowPic(int h, int w, final String pic) {
        // pictures with an unknown size or a side ratio above 4:1 go back to cropping
        if (h == 0 || w == 0 || (float) w / h > 4 || (float) h / w > 4) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemMsgService.show("图片尺寸不符");
                }
            });
            jumpToCrop(mPicturePath);
        } else {
            updateFragmentThumb(pic);
        }
    }

    private void updateFragmentThumb(final String pic) {
        // Nothing happens when the fragment is missing or not attached.
        if (mForumDetailFragment != null && mForumDetailFragment.isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mForumDetailFragment.updateThumb(pic);
                }
            });
        }
    }


    private void jumpToCrop(final String path) {
        // An empty or null path shows the failure message and opens no crop screen.
        if (TextUtils.isEmpty(path)) {
            SystemMsgService.showResource(R.string.pic_choose_faile_tips);
            return;
        }
        // The event observer is registered before the crop screen starts, so the cropped result
        // can reach this activity.
        addPicEventObserver();
        Intent intent = new Intent(this, PicCropActivity.class);
        intent.putExtra("pic_path", path);
        // The value 3 matches the type that onNormalPicUpdate accepts.
        intent.putExtra("key_avatar_type", 3);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void addPicEventObserver() {
        // An existing live subscription is reused, so repeated crops do not stack handlers.
        if (mPicEventSubscription != null && !mPicEventSubscription.isUnsubscribed()) {
            return;
        }
        getSubscriptions().add(mPicEventSubscription = RxBus.getInstance().toObservable(PictureEvent.class)
                .subscribe(new Action1<PictureEvent>() {
                    @Override
                    public void call(PictureEvent pictureEvent) {
                        handlePictureEvent(pictureEvent);
                    }

                    public void handlePictureEvent(PictureEvent pictureEvent) {
                        // Only eventType 4113 is forwarded; other event types are ignored.
                        switch (pictureEvent.eventType) {
                            case 4113:
                                onNormalPicUpdate(pictureEvent.getPicType(), pictureEvent.getPicUrl());
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // Errors from the bus are swallowed without any message.
                    public void handleError(Throwable throwable) {
                    }
                }));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent resume and pause calls are paired, one in each lifecycle method.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Picture updates are acted on only for type 3. getImageSize returns {width, height}; the
     * values are then passed to cropOrShowPic as (h, w) to fit its parameter order.
     */
    public void onNormalPicUpdate(int type, String path) {
        if (type == 3) {
            int[] size = BitmapUtils.getImageSize(path);
            int w = size[0];
            int h = size[1];
            cropOrShowPic(h,w,path);
        }
    }

    @Override
    public void shareComplete() {

    }

    @Override
    public void shareError() {

    }

    @Override
    public void shareCancel() {

    }

    /**
     * Reply callback: the result object on success, nothing on failure.
     */
    public interface OnReplyInterface {

        void onReplySuccess(Object result);

        void onReplyFailed();
    }
}
