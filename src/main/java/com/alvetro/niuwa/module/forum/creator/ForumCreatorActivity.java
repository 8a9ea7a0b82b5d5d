/*
 * Runs the screen for writing a forum post to one board: a fragment holds the title, content,
 * recording and thumbnail, while this activity owns the action bar, the board id from the
 * launching intent and the accepted picture path. Tapping the post button disables it, checks that
 * title and content are non-empty and hands everything to the fragment's sendPost; the reply
 * callback then opens the new post's detail screen or re-enables the button. A picture comes from
 * the camera or album through ImageChooserManager, goes to a crop screen, and comes back as a
 * PictureEvent on RxBus. It is size-checked there before it becomes mPicturePath. Leaving with
 * input in place asks for confirmation first.
 */
package com.alvetro.niuwa.module.forum.creator;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.helper.permissions.NoCameraPermissionException;
import com.alvetro.niuwa.common.util.BitmapUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.autolinearlayout.AutoLinearLayout;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.PictureEvent;
import com.alvetro.niuwa.logic.network.json.BoardListTemplate;
import com.alvetro.niuwa.logic.network.json.ForumCreatorTemplate;
import com.alvetro.niuwa.logic.network.json.ForumNewlyCreateTemplate;
import com.alvetro.niuwa.module.album.camera.IChooserListener;
import com.alvetro.niuwa.module.album.camera.IChooserType;
import com.alvetro.niuwa.module.album.camera.ImageChooserManager;
import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.settings.PicCropActivity;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 发帖页面
 */
public class ForumCreatorActivity extends BaseActivity implements ChooseOrTakePhotoCallback {

    private static final String TAG = ForumCreatorActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate: the board name shown in the title, the board id (0 when
     * absent) and a parcelable tag list.
     */
    public static final String KEY_BOARD_NAME = "BOARD_NAME";

    public static final String KEY_BOID = "CUR_BOID";

    public static final String KEY_TAGS = "KEY_TAGS";

    /**
     * Path of the cropped picture that passed the size check in cropOrShowPic. It is sent with the
     * post and checked by onBackPressed to see if there is input to lose, and stays null until a
     * picture is accepted.
     */
    public String mPicturePath;

    private Uri mOutputFileUri;

    /**
     * Post button in the custom action bar. Its clickable state keeps a second tap from sending
     * again while a request runs.
     */
    private View mPoster;

    private TextView mTitle;

    private View mContainer;

    /**
     * Board id from KEY_BOID, 0 when the extra is missing. It is sent with the post and tracked as
     * "Room".
     */
    private int mBoid;

    private String mBoardName;

    /**
     * Replaced on each take or choose request, so onActivityResult forwards results only to the
     * latest instance.
     */
    private ImageChooserManager imageChooser;

    private String mChosenPicPath;

    /**
     * The one PictureEvent subscription, reused by addPicEventObserver while it is not
     * unsubscribed.
     */
    private Subscription mPicEventSubscription;

    private ForumCreatorFragment mForumCreatorFragment;

    /**
     * Tag selection popup, built anew by each showTagPop call and dismissed by either reply
     * callback.
     */
    private PopupWindow forumTagPop;

    /**
     * Replaced in onCreate by the KEY_TAGS extra; getParcelableArrayListExtra gives null when the
     * intent lacks it.
     */
    private ArrayList<BoardListTemplate.TagPart> tagList = new ArrayList<BoardListTemplate.TagPart>();

    /**
     * Delegates only while the fragment is attached, so a call before it is added or after it is
     * removed does nothing.
     */
    public void showProgressDialog() {
        if (mForumCreatorFragment != null && mForumCreatorFragment.isAdded()) {
            mForumCreatorFragment.showProgressDialog();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Leaves at once only when title, content and picture path are all empty and no recording is
     * done; any one of them present leads to the confirm dialog. mForumCreatorFragment is set in
     * onCreate and is used here without a null check.
     */
    @Override
    public void onBackPressed() {
        String content = mForumCreatorFragment.getForumContent();
        String title = mForumCreatorFragment.getForumTitle();
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)
                && TextUtils.isEmpty(mPicturePath) && !mForumCreatorFragment.isRecordDone()) {
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Builds the discard dialog from update_dialog at nine tenths of the screen width with wrapped
     * height, e.g. a 1080 px wide screen gives a 972 px dialog.
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialog.setContentView(R.layout.update_dialog);
        final int width = SystemUtils.getScreenWidth() * 9 / 10;
        final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView)dialog.findViewById(R.id.alert_text)).setText("是否放弃发帖?");
        ((TextView)dialog.findViewById(R.id.cancel)).setText("取消");
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView)dialog.findViewById(R.id.confirm)).setText("确认");
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Audio playback is stopped before finishing, but only while the fragment is still
                // attached.
                if (mForumCreatorFragment.isAdded()) {
                    mForumCreatorFragment.cancelAudioPlay();
                }
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        });
        // Any exception from show is ignored, so in that case no dialog appears and the activity
        // stays open.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Returns 0 when the activity has no action bar.
     */
    public int getActionBarHeight() {
        return getActionBar() != null ? getActionBar().getHeight() : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = LayoutInflater.from(this).inflate(R.layout.activity_forum_creator, null);
        setContentView(mContainer);
        // The fragment is given replyInterface before it is added, which opens the new post or
        // re-enables the post button.
        mForumCreatorFragment = ForumCreatorFragment.findOrCreateFragment(getSupportFragmentManager());
        mForumCreatorFragment.setReplyInterface(replyInterface);
        // commitAllowingStateLoss does not throw if the activity state has already been saved;
        // fragment state changed after that point may be lost.
        getSupportFragmentManager().beginTransaction().add(R.id.container, mForumCreatorFragment).commitAllowingStateLoss();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.forum_creator_action_bar_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

        view.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        mTitle = (TextView) view.findViewById(R.id.title_name_tv);

        mPoster = view.findViewById(R.id.action_post);
        mPoster.setOnClickListener(mOnClickListener);

        // The title shows "发帖到: " plus the board name only when a name is given; otherwise the
        // layout's own text stays.
        Intent intent = getIntent();
        if (intent != null) {
            mBoid = intent.getIntExtra(KEY_BOID, 0);
            mBoardName = intent.getStringExtra(KEY_BOARD_NAME);
            tagList = intent.getParcelableArrayListExtra(KEY_TAGS);
            if (!TextUtils.isEmpty(mBoardName)) {
                mTitle.setText("发帖到: " + mBoardName);
            }
        }
        // Tracks the compose view with the board id under "Room", which is 0 when no board came
        // with the intent.
        Map<String, Object> mapAmp = new HashMap<String, Object>();
        mapAmp.put("Room", mBoid);
        AnalyticsTracker.getInstance().trackEvent("Post Compose View", mapAmp);


        // setSoftInputMode sets the whole mode each time, so this value replaces the one set
        // earlier in onCreate.
        getWindow().setSoftInputMode(6);

    }

    /**
     * Callbacks for the send result: both dismiss the tag popup if it is showing.
     */
    private ForumDetailActivity.OnReplyInterface replyInterface = new ForumDetailActivity.OnReplyInterface() {
        @Override
        public void onReplySuccess(Object response) {
            if(forumTagPop != null  && forumTagPop.isShowing()) {
                forumTagPop.dismiss();
            }
            // The response is cast directly, so it must be a ForumNewlyCreateTemplate. Only a
            // non-empty post id opens the detail screen, with that id as "rid" and the lock flag
            // from its meta, then re-enables the button and finishes; with an empty id nothing
            // else happens here.
            ForumNewlyCreateTemplate template = (ForumNewlyCreateTemplate) response;
            ForumNewlyCreateTemplate.SingleForum currentForum = template.data;
            String forum_id = currentForum._id;
            if (!TextUtils.isEmpty(forum_id)) {
                Intent intent = new Intent();
                intent.setClass(ForumCreatorActivity.this, ForumDetailActivity.class);
                intent.putExtra("rid", forum_id);
                intent.putExtra("lock", currentForum.meta.lock);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                enablePoster(true);
                finish();
            }
        }

        @Override
        public void onReplyFailed() {
            if(forumTagPop != null  && forumTagPop.isShowing()) {
                forumTagPop.dismiss();
            }
            // Re-enabling the post button lets the user send again after a failure.
            enablePoster(true);
        }
    };

    /**
     * Tag ids as strings, turned into TagPart objects at send time; an empty list sends null tags
     * rather than an empty list.
     */
    private ArrayList<String> choosenTags = new ArrayList<String>();

    /**
     * Shows a screen-wide, full-height tag popup centred over parent. A tap on the outer container
     * dismisses it, confirm_btn goes through mOnClickListener, and every dismissal re-enables the
     * post button. The empty BitmapDrawable background with outside touch enabled lets taps
     * outside close it.
     */
    private void showTagPop(View parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.tag_select_layout, null);
        view.findViewById(R.id.outer_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forumTagPop != null && forumTagPop.isShowing())
                    forumTagPop.dismiss();
            }
        });
        AutoLinearLayout layout = (AutoLinearLayout) view.findViewById(R.id.container);
        int m = DensityUtil.dpToPx(5.0f);
        int pad = DensityUtil.dpToPx(15.0f);
        int p = DensityUtil.dpToPx(10.0f);
        ColorStateList colorStateList = getResources().getColorStateList(R.color.forum_secondary_bar_text_color);

        view.findViewById(R.id.confirm_btn).setOnClickListener(mOnClickListener);
        int screenWidth = SystemUtils.getScreenWidth();
        forumTagPop = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        forumTagPop.setAnimationStyle(R.style.popup_window_anim_style_fade);
        forumTagPop.setOutsideTouchable(true);
        forumTagPop.setBackgroundDrawable(new BitmapDrawable());
        forumTagPop.setFocusable(true);

        forumTagPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
        forumTagPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                enablePoster(true);
            }
        });

    }

    /**
     * Does nothing before onCreate has set mPoster.
     */
    public void enablePoster(boolean enable) {
        if(mPoster != null) {
            mPoster.setClickable(enable);
        }
    }

    /**
     * Shared by the action bar back and post buttons and the tag popup's confirm button.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.action_back:
                    onBackPressed();
                    break;

                case R.id.confirm_btn:
                    // This path sends without the title and content checks that postMyForum makes.
                    showProgressDialog();
                    if (mForumCreatorFragment != null && mForumCreatorFragment.isAdded()) {
                        String title = mForumCreatorFragment.getForumTitle();
                        String content = mForumCreatorFragment.getForumContent();
                        if (choosenTags.size() != 0) {
                            ArrayList<ForumCreatorTemplate.TagPart> tags = new ArrayList<ForumCreatorTemplate.TagPart>();
                            for(String tagStr : choosenTags) {
                                ForumCreatorTemplate.TagPart tag = new ForumCreatorTemplate.TagPart();
                                tag.tagid = Integer.valueOf(tagStr);
                                tags.add(tag);
                            }
                            mForumCreatorFragment.sendPost(title, content, mPicturePath, mBoid, tags);
                        } else {
                            mForumCreatorFragment.sendPost(title, content, mPicturePath, mBoid, null);
                        }
                        AnalyticsTracker.getInstance().trackEvent("Post");
                    }
                    break;

                case R.id.action_post:
                    if (mForumCreatorFragment != null && mForumCreatorFragment.isAdded()) {
                        mForumCreatorFragment.hideSoftInput();
                    }
                    // The button is disabled before validation; postMyForum on a failed check, or
                    // a reply callback, enables it again.
                    enablePoster(false);
                    postMyForum();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The type chooses camera or album and is also the request code onActivityResult accepts. The
     * listener keeps the original path and opens the crop screen with it.
     */
    private void doTakeOrChoosePhoto(int type) throws Exception {
        imageChooser = new ImageChooserManager(this, type);
        imageChooser.setImageChooserListener(new IChooserListener() {

            @Override
            public void onImageChosen(final ChosenImage chosenImage) {
                // The original file path is kept apart from mPicturePath before cropping. It is
                // what a rejected crop falls back to.
                mChosenPicPath = chosenImage.getFilePathOriginal();
                String width = chosenImage.getMediaWidth();
                String height = chosenImage.getMediaHeight();
                int w = 0;
                int h = 0;
                try {
                    h = Integer.valueOf(height);
                } catch (Exception e) {
                }

                try {
                    w = Integer.valueOf(width);
                } catch (Exception e) {
                }
                jumpToCrop(mChosenPicPath);
            }

            @Override
            public void onError(String s) {
                // Posted through runOnUiThread so the toast is shown on the UI thread whichever
                // thread delivers the error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemMsgService.showResource(R.string.pic_choose_faile_tips);
                    }
                });
            }
        });
        imageChooser.choose();
    }

    /**
     * The attached check happens at call time; the thumbnail update itself runs later on the UI
     * thread.
     */
    private void updateFragmentThumb(final String pic) {
        if (mForumCreatorFragment != null && mForumCreatorFragment.isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mForumCreatorFragment.updateThumb(pic);
                }
            });

        }
    }

    /**
     * An empty path, e.g. when the chooser gives no original file path, shows the failure tip
     * instead of opening the crop screen.
     */
    private void jumpToCrop(String path) {
        if (TextUtils.isEmpty(path)) {
            SystemMsgService.showResource(R.string.pic_choose_faile_tips);
            return;
        }

        // The observer is registered before the crop screen starts so that its PictureEvent is
        // received. A subscription is registered only when none is active.
        addPicEventObserver();
        Intent intent = new Intent(this, PicCropActivity.class);
        intent.putExtra("pic_path", path);
        // onNormalPicUpdate acts only on picture type 3, the same value passed here.
        intent.putExtra("key_avatar_type", 3);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void addPicEventObserver() {
        if (mPicEventSubscription != null && !mPicEventSubscription.isUnsubscribed()) {
            return;
        }
        // Events of type 4113 are passed on with their picture type and url; other event types and
        // any error are ignored.
        mPicEventSubscription = RxBus.getInstance().toObservable(PictureEvent.class).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handlePictureEvent((PictureEvent) o);
            }

            public void handlePictureEvent(PictureEvent pictureEvent) {
                switch (pictureEvent.eventType) {
                    case 4113:
                        onNormalPicUpdate(pictureEvent.getPicType(), pictureEvent.getPicUrl());
                        break;
                    default:
                        break;
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
            }
        });
        // Also kept in the base activity's subscriptions list.
        getSubscriptions().add(mPicEventSubscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 291: picked from the album, 294: taken with the camera
        if (resultCode == RESULT_OK && (requestCode == IChooserType.REQUEST_PICK_SINGLE_PICTURE || requestCode == IChooserType.REQUEST_CAPTURE_PICTURE)) {
            // imageChooser is null when no take or choose request has run in this instance, e.g.
            // after the activity was recreated.
            if (imageChooser != null) {
                imageChooser.submit(requestCode, data);
            }
        }
    }

    /**
     * Only NoCameraPermissionException shows a message; other exceptions from starting the chooser
     * are dropped without notice.
     */
    @Override
    public void takePhoto() {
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

    /**
     * Title is checked before content, so with both empty only the title message shows, and each
     * failed check re-enables the post button. When valid, each tag string becomes a TagPart id,
     * e.g. "12" gives tagid 12, and the fragment sends the post with mPicturePath, which may be
     * null.
     */
    private void postMyForum() {
        if (mForumCreatorFragment != null) {
            String title = mForumCreatorFragment.getForumTitle();
            if (TextUtils.isEmpty(title)) {
                enablePoster(true);
                SystemMsgService.showResource(R.string.create_forum_title_empty);
                return;
            }

            String content = mForumCreatorFragment.getForumContent();
            if(TextUtils.isEmpty(content)) {
                enablePoster(true);
                SystemMsgService.showResource(R.string.create_forum_content_empty);
            } else {
                showProgressDialog();
                if (mForumCreatorFragment != null && mForumCreatorFragment.isAdded()) {
                    if (choosenTags.size() != 0) {
                        ArrayList<ForumCreatorTemplate.TagPart> tags = new ArrayList<ForumCreatorTemplate.TagPart>();
                        for(String tagStr : choosenTags) {
                            ForumCreatorTemplate.TagPart tag = new ForumCreatorTemplate.TagPart();
                            tag.tagid = Integer.valueOf(tagStr);
                            tags.add(tag);
                        }
                        mForumCreatorFragment.sendPost(title, content, mPicturePath, mBoid, tags);
                    } else {
                        mForumCreatorFragment.sendPost(title, content, mPicturePath, mBoid, null);
                    }
                    AnalyticsTracker.getInstance().trackEvent("Post");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * getImageSize gives width at index 0 and height at 1, while cropOrShowPic takes height first,
     * so the order is swapped in the call.
     */
    public void onNormalPicUpdate(int type, String path) {
        if (type == 3) {
            int[] sizes = BitmapUtils.getImageSize(path);
            int w = sizes[0], h = sizes[1];
            cropOrShowPic(h, w, path);
        }
    }

    /**
     * For example 1000 by 200 gives a ratio of 5, above 4, and is sent back to cropping; 800 by
     * 200 gives exactly 4 and is accepted.
     */
    private void cropOrShowPic(int h, int w, final String pic) {
        // A picture with no size or a side ratio above 4:1 goes back to cropping
        if (h == 0 || w == 0 || (float)w/h > 4 || (float)h/w > 4 ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemMsgService.show("图片尺寸不符");
                }
            });
            // The retry crops mChosenPicPath, the path kept from the chooser, not the rejected pic.
            // mPicturePath is only replaced when the size check passes.
            jumpToCrop(mChosenPicPath);
        } else {
            // The accepted path is what the post sends and what onBackPressed checks; the fragment
            // thumbnail follows on the UI thread.
            mPicturePath = pic;
            updateFragmentThumb(pic);
        }
    }
}
