/*
 * Collects a nickname and an optional avatar, then sends both to the server as a user update. It
 * returns RESULT_OK to the caller on success, or RESULT_CANCELED when the user backs out. A
 * picture's local path arrives over the RxBus as PictureEvent type 4105 and is uploaded with
 * QiniuUploader; the returned URL is kept in mAvatarUrl, which is also kept across instance-state
 * saves. On confirm, the nickname read from mChecker and mAvatarUrl are wrapped in a UserEntity
 * and sent through patchUser, and the reply is cached through UserInfoManager before the screen
 * finishes. One progress dialog fragment covers both the upload and the request.
 */
package com.alvetro.niuwa.module.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.helper.validator.ButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.helper.validation.NickNameWatcher;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.PictureEvent;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.settings.AvatarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ProfileCompletionActivity extends BaseActivity {

    public static final String TAG = ProfileCompletionActivity.class.getSimpleName();
    public final static int REQUEST_CODE_PROFILE_COMPLETION = 2301;
    private static final String KEY_HINT = "KEY_HINT";
    /**
     * Bundle key for mAvatarUrl; it is written only when the URL is non-empty.
     */
    private static final String KEY_AVATAR_URL = "KEY_AVATAR_URL";

    TextView mTitle;
    ImageView mBackBtn;
    TextView mTopRightBtn;
    TextView mCompleteBtn;
    EditText mNicknameEditText;
    ImageView mAvatarIv;

    FieldChecker mChecker;
    ProgressDialogFragment mProgressDialogFragment;
    /**
     * Remote URL from the last successful upload; until one succeeds it stays null and the
     * UserEntity is built with a null avatar.
     */
    String mAvatarUrl;
    String mHint;
    TextView mHintText;
    private RelativeLayout mRootView;

    /**
     * The string resource is resolved to text here, so the extra carries a plain String that
     * onCreate shows in mHintText.
     */
    public static Intent makeIntent(Context context, @StringRes int hint) {
        Intent intent = new Intent(context, ProfileCompletionActivity.class);
        intent.putExtra(KEY_HINT, context.getString(hint));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE lets the layout shrink when the keyboard opens, and STATE_HIDDEN keeps it
        // closed at launch; onResume opens it after a delay instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_profile_completion);
        mRootView = (RelativeLayout) findViewById(R.id.root);
        // Registered here, before any click handler exists, so the observer is listening before
        // AvatarActivity can be started.
        addPicEventObserver();
        // The title views are inflated without a parent and installed as the custom action bar
        // view; they are still wired up even though the bar is hidden further down.
        View v = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(v);
        mBackBtn = (ImageView) v.findViewById(R.id.action_back);
        mTitle = (TextView) v.findViewById(R.id.title_tv);
        mTopRightBtn = (TextView) v.findViewById(R.id.action_perform);
        mTopRightBtn.setVisibility(View.GONE);

        mCompleteBtn = (TextView) findViewById(R.id.confirm_btn);
        mNicknameEditText = (EditText) findViewById(R.id.user_nick_et);
        mAvatarIv = (ImageView) findViewById(R.id.avatar_iv);
        mHintText = (TextView) findViewById(R.id.hint);
        // Hide title bar
        getActionBar().hide();

        mTitle.setText(R.string.profile_completion_title);
        mBackBtn.setBackgroundResource(R.drawable.icon_close_color);
        mBackBtn.setOnClickListener(mOnClickListener);
        mCompleteBtn.setOnClickListener(mOnClickListener);
        mAvatarIv.setOnClickListener(mOnClickListener);

        // Show the hint passed in by the caller, if any
        if (getIntent() != null) {
            mHint = getIntent().getStringExtra(KEY_HINT);
            // TextUtils.isEmpty also covers a missing extra (null), in which case the hint view
            // keeps its layout-defined visibility.
            if (!TextUtils.isEmpty(mHint)) {
                mHintText.setVisibility(View.VISIBLE);
                mHintText.setText(mHint);
            }
        }

        // 102 identifies the nickname field in the checker
        mChecker = new ButtonFieldHelper(mCompleteBtn, 102);
        // The watcher feeds nickname edits into mChecker, and the confirm handler reads the value
        // back with getFieldValue(102) rather than from the EditText.
        new NickNameWatcher(mChecker).attachTo(mNicknameEditText);

        // A single dialog instance is reused for both the avatar upload and the profile submit.
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());

        AnalyticsTracker.getInstance().trackEvent("Add Personal Info View");

        ImageView closeBtn = (ImageView) findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(mOnClickListener);
    }

    private void addPicEventObserver() {
        // The subscription goes into the base activity's subscription set; passing an error action
        // keeps RxJava from raising OnErrorNotImplementedException if the bus stream errors.
        getSubscriptions().add(RxBus.getInstance().toObservable(PictureEvent.class).subscribe(new Action1<PictureEvent>() {
            @Override
            public void call(PictureEvent pictureEvent) {
                switch (pictureEvent.eventType) {
                    // Only type 4105 is handled, and its picture path goes to onUserAvatarUpdate;
                    // every other PictureEvent is ignored.
                    case 4105:
                        onUserAvatarUpdate(pictureEvent.getPicUrl());
                        break;
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When no upload has succeeded, nothing is stored, and onRestoreInstanceState then leaves
        // mAvatarUrl as it is.
        if (!TextUtils.isEmpty(mAvatarUrl)) {
            outState.putString(KEY_AVATAR_URL, mAvatarUrl);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.get returns Object, hence the cast; a missing key yields null, which isEmpty
        // filters out.
        String url = (String) savedInstanceState.get(KEY_AVATAR_URL);
        if (!TextUtils.isEmpty(url)) mAvatarUrl = url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delayed by 500 ms so the keyboard opens once the window is shown, rather than being
        // suppressed by the hidden-on-launch input mode.
        ViewUtils.showSoftInputDelayed(mNicknameEditText, 500);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, and the slide
        // transition is applied right after.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    // Routing the close action through onBackPressed gives it the same
                    // RESULT_CANCELED and animation as the back key.
                    onBackPressed();
                    break;
                case R.id.avatar_iv:
                case R.id.avatar_tv: // Change avatar
                    Intent intent = new Intent(ProfileCompletionActivity.this, AvatarActivity.class);
                    // Started with startActivity, not for a result, so the chosen picture comes
                    // back through the PictureEvent observer rather than onActivityResult.
                    intent.putExtra("key_avatar_type", 1);
                    startActivity(intent);
                    break;
                case R.id.confirm_btn:
                    // Null becomes an empty string, otherwise the value is trimmed and then every
                    // newline is stripped; for example "  Al\nex  " becomes "Al\nex" and then
                    // "Alex".
                    String nick = (String) mChecker.getFieldValue(102);
                    if (nick == null) nick = "";
                    else nick = nick.trim();
                    nick = nick.replace("\n", "");

                    // Show loading dialog
                    mProgressDialogFragment.showDialog(getSupportFragmentManager());

                    // Submit the nickname and avatar to the server
                    UserEntity ou = new UserEntity(nick, mAvatarUrl, null, null, null, null);
                    // The entity is serialized to JSON text and wrapped as a JSON request body for
                    // the PATCH call.
                    String userinfoStr = JsonHelper.toJson(ou);
                    RequestBody requestBody = JsonRequestBodies.toJsonBody(userinfoStr);

                    // The network work runs on the io scheduler, while the callbacks are observed
                    // on the main thread, so dismissing the dialog, setResult and finish all run
                    // on the UI thread.
                    getSubscriptions().add(ApiClient.getInstance().apiService().patchUser(requestBody)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only the dialog is dismissed; the screen stays open, so the user can
                            // press confirm again.
                            if (mProgressDialogFragment.isAdded()) {
                                // dismissAllowingStateLoss avoids an IllegalStateException if the
                                // activity state was already saved when the reply arrives.
                                mProgressDialogFragment.dismissAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onNext(UserInfoTemplate userInfoTemplate) {
                            // A null reply skips caching but is still treated as success below.
                            if (userInfoTemplate != null) {
                                UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                            }

                            // Broadcasts a SourceEvent of type 4102 to other bus subscribers
                            // before this screen closes.
                            RxBus.getInstance().post(new SourceEvent(4102));

                            AnalyticsTracker.getInstance().trackEvent("Save Personal Info");

                            if (mProgressDialogFragment.isAdded()) {
                                mProgressDialogFragment.dismissAllowingStateLoss();
                            }
                            // RESULT_OK is set before finish so the caller receives it.
                            setResult(Activity.RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                        }
                    }));
                    break;
                case R.id.close_btn:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadUserAvatar(String ava){
        if (!TextUtils.isEmpty(ava)) {
            // Appends an imageMogr2 thumbnail query to the URL; for example ".../a.jpg" becomes
            // ".../a.jpg?imageMogr2/thumbnail/200x".
            String avatar = ava + "?imageMogr2/thumbnail/200x";
            ImageLoader.getInstance().displayImage(avatar, mAvatarIv, ImageOptionsProvider.getInstance().getAvatarOptions());
        }
    }

    public void onUserAvatarUpdate(final String path) {
        // The dialog is shown unless it is both added and hidden: a dialog that is not yet added,
        // or is added and visible, gets showDialog again.
        if (mProgressDialogFragment != null && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden()))
            mProgressDialogFragment.showDialog(getSupportFragmentManager());
        QiniuUploader phu = new QiniuUploader();
        // Upload runs asynchronously; this method returns at once and the listener drives both the
        // state change and the dialog.
        phu.upload(1, path, new QiniuUploader.UploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSucceed(String url) {
                mAvatarUrl = url;
                ImageLoader.getInstance().displayImage("file://" + path, mAvatarIv, ImageOptionsProvider.getInstance().getLocalAvatarOptions());
                if (mProgressDialogFragment != null){
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onSucceed(String url, String sectionId) {

            }

            @Override
            public void onFailed() {
                // On failure mAvatarUrl keeps its earlier value, so a later confirm sends the
                // previous URL, or null if there was none.
                if (mProgressDialogFragment != null){
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }
        });
    }
}
