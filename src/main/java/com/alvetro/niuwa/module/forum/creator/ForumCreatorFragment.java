/*
 * Runs the screen for writing a forum post: a title field, a content field, an optional picture
 * thumbnail and a voice-recording panel. Recording and playback are handed to a
 * ForumReplyPresenter, which reports each state change through the mForumReplyView callbacks.
 * Those callbacks update the panel, turn the inputs on or off, and start or stop a Handler loop
 * that refreshes the elapsed time and the progress bar every 200 ms. All clicks go through one
 * listener that switches on the view id. The presenter and the progress dialog are created in
 * onCreateView, so public methods that use them need the view to have been created first.
 */
package com.alvetro.niuwa.module.forum.creator;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.ForumCreatorTemplate;
import com.alvetro.niuwa.module.album.multi_image_selector.utils.TimeUtils;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.detail.ForumPicModifyDialogFragment;
import com.alvetro.niuwa.module.forum.reply.presenter.ForumReplyPresenter;
import com.alvetro.niuwa.module.forum.reply.presenter.ForumReplyView;
import com.alvetro.niuwa.module.settings.fragment.PhotoDialogFragment;
import com.alvetro.niuwa.module.settings.listener.ModifyPictureCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements ModifyPictureCallback so the picture-modify dialog opened from the camera button can
 * call back into deletePicture and changePicture on this fragment.
 */
public class ForumCreatorFragment extends BaseFragment implements ModifyPictureCallback {

    public static final String TAG = ForumCreatorFragment.class.getSimpleName();

    /**
     * Lookup key for findOrCreateFragment; an existing instance is found only if it was added to
     * the manager under this exact canonical-name tag.
     */
    private static final String FRAGMENT_TAG = ForumCreatorFragment.class.getCanonicalName();

    // Audio Record Views
    private ImageView redDotIv;
    private ImageView equalizer;
    private ImageView recordBtn;
    private View recordContainer;
    private TextView retryRecordTv;
    private TextView clickToRecordTv;
    private TextView recordTimeTv;
    private ProgressBar mRoundCornerProgressBar;
    private ImageView mRecordStatus;        // Indicator
    private ImageView cameraIcon;

    private View bottomBar;
    private ImageView chooseImage;
    private EditText forumTitleEt;
    private EditText forumContentEt;
    private TextView sendTv;


    public String mContent;
    // Time spent on this screen, reported in onPause
    private long m_start_time = -1;
    /**
     * Set in onPause and subtracted from m_start_time to get the time spent on screen in
     * milliseconds.
     */
    private long m_end_time = -1;

    /**
     * Maximum of the record progress bar and the point where recording stops automatically. With
     * the scaling in the refresh handler this is reached at 60000 ms of audio.
     */
    private static final int MAX = 1000;

    private static final int MSG_REFRESH_PROGRESS = 0x1000;
    private static final int MSG_RESET_PROGRESS = 0x1001;

    /**
     * Milliseconds between progress refreshes while recording, so the bar and the time text update
     * about five times a second.
     */
    private static final int REFRESH_INTERVAL = 200;

    private ForumDetailActivity.OnReplyInterface replyInterface;

    private ProgressDialogFragment progressDlg;

    private String mImgPath;

    private ForumReplyPresenter mPresenter;     // For audio record

    /**
     * Static, so every instance shares one set of display options; each onCreate rebuilds it with
     * the same settings.
     */
    private static DisplayImageOptions options;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or else a new instance that is
     * not attached yet; the caller must add that instance itself.
     */
    public static ForumCreatorFragment findOrCreateFragment(FragmentManager fmgr) {
        ForumCreatorFragment f = (ForumCreatorFragment) fmgr.findFragmentByTag(FRAGMENT_TAG);
        if (f == null) {
            f = new ForumCreatorFragment();
        }
        return f;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. Every message it handles touches views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_PROGRESS: {
                    // Relies on mPresenter having been created in initUI; a refresh message that
                    // arrives before the view exists would fail here.
                    long audioRealLen = mPresenter.getCurrentAudioLen();

                    // A zero length only clears the bar and leaves the time text as it was, for
                    // example the 0" set in onAudioRecordStart.
                    if (audioRealLen == 0) {
                        mRoundCornerProgressBar.setProgress(0);
                    } else {
                        recordTimeTv.setText(TimeUtils.millSecTranslate(audioRealLen));
                        // 100 * len * 10 / 60000 equals len / 60, so 1 bar step is 60 ms of audio.
                        // For example, 30000 ms gives 500, which is half of MAX, and 60000 ms
                        // gives 1000, which triggers the stop below. The long product is cast to
                        // int only after the division.
                        int progress = (int) (100 * audioRealLen * 10 / 60000);
                        // Stops once at the 60-second limit; the isAudioRecording check keeps
                        // later ticks from calling stop again.
                        if (progress >= MAX && mPresenter.isAudioRecording()) {
                            mPresenter.stopAudioRecord();
                        }
                        mRoundCornerProgressBar.setProgress(progress);
                    }
                    // Schedules the next tick on every pass, so the loop runs until something
                    // removes MSG_REFRESH_PROGRESS: onAudioRecordEnd, the cancel path or a reset.
                    Message message = mHandler.obtainMessage(MSG_REFRESH_PROGRESS);
                    mHandler.sendMessageDelayed(message, REFRESH_INTERVAL);
                    break;
                }

                case MSG_RESET_PROGRESS: {
                    // Removes pending ticks before zeroing, so a queued refresh cannot redraw
                    // progress after the reset.
                    removeMessages(MSG_REFRESH_PROGRESS);
                    mRoundCornerProgressBar.setProgress(0);
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    /**
     * Callbacks the presenter uses to drive the recording panel, the progress dialog and the
     * outcome of a reply.
     */
    private ForumReplyView mForumReplyView = new ForumReplyView() {
        @Override
        public void onAudioRecordPlayStart() {
            startSoundEffect();
        }

        @Override
        public void onAudioRecordPlayStop() {
            clickToRecordTv.setText(R.string.audio_record_play);
            mRecordStatus.setImageResource(R.drawable.recording_play);
            equalizer.setVisibility(View.VISIBLE);
            stopSoundEffect();
        }

        @Override
        public void onAudioRecordCancel() {
            // The updates are queued on the view's UI thread, so this callback can be invoked from
            // any thread.
            clickToRecordTv.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                    clickToRecordTv.setText(R.string.click_to_record);
                    retryRecordTv.setVisibility(View.INVISIBLE);
                    redDotIv.setVisibility(View.GONE);
                    enableBtns(true);
                    mRecordStatus.setImageResource(R.drawable.indicator_to_record);
                    equalizer.setVisibility(View.INVISIBLE);
                    stopSoundEffect();
                    // The reset goes through the handler so that it also drops any refresh tick
                    // queued before it.
                    Message message = mHandler.obtainMessage(MSG_RESET_PROGRESS);
                    mHandler.sendMessage(message);
                }
            });
        }

        @Override
        public void onShowAudioRecordView() {
            toggleRecordContainer();
        }

        @Override
        public void onAudioRecordStart() {
            clickToRecordTv.setText(R.string.audio_recording);
            enableBtns(false);
            equalizer.setVisibility(View.INVISIBLE);
            stopSoundEffect();
            mRecordStatus.setImageResource(R.drawable.indicator_recording);
            recordTimeTv.setText("0\"");
            // Starts the refresh loop; its first tick comes one interval after recording starts.
            Message message = mHandler.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandler.sendMessageDelayed(message, REFRESH_INTERVAL);
        }

        @Override
        public void onAudioRecording() {
        }

        @Override
        public void onAudioRecordEnd() {
            // The loop stops first so that a late tick cannot overwrite the full bar set below.
            mHandler.removeMessages(MSG_REFRESH_PROGRESS);
            clickToRecordTv.setText(R.string.audio_record_play);
            retryRecordTv.setVisibility(View.VISIBLE);
            redDotIv.setVisibility(View.VISIBLE);
            enableBtns(true);
            mRecordStatus.setImageResource(R.drawable.recording_play);
            equalizer.setVisibility(View.VISIBLE);
            stopSoundEffect();
            // Shows a full bar at the end of any recording, whatever its real length.
            mRoundCornerProgressBar.setProgress(MAX);
        }

        @Override
        public void onUpdateAudioRecordProgress() {
        }

        @Override
        public void onAudioPlayComplete() {
            mRecordStatus.setImageResource(R.drawable.recording_play);
            clickToRecordTv.setText(R.string.audio_record_play);
            equalizer.setVisibility(View.VISIBLE);
            stopSoundEffect();
        }

        @Override
        public void onAudioPlayError() {
            mRecordStatus.setImageResource(R.drawable.recording_play);
            clickToRecordTv.setText(R.string.audio_record_play);
            equalizer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void dismissProgress() {
            // Failures while dismissing, such as those after state is saved, are logged rather
            // than thrown.
            if (progressDlg != null) {
                try {
                    progressDlg.dismissAllowingStateLoss();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }

        @Override
        public void showProgress() {
            try {
                if (progressDlg != null) {
                    progressDlg = ProgressDialogFragment.getInstance(getChildFragmentManager());
                }
                // Shows the dialog unless it is already added and hidden.
                if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                    progressDlg.showDialog(getChildFragmentManager());
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        @Override
        public void onReplySuccess(Object o) {
            if (progressDlg != null) {
                progressDlg.dismissAllowingStateLoss();
            }
            if (replyInterface != null)
                replyInterface.onReplySuccess(o);
            if (mPresenter.isAudioRecording()) {
                mPresenter.cancelAudioRecord();
            }
            // This toggles the record panel, so a panel that is already hidden becomes visible
            // again.
            onShowAudioRecordView();
            mContent = null;
            // cameraIcon is the same take_photo view as chooseImage, so this resets the picture
            // button to the camera icon.
            cameraIcon.setImageResource(R.drawable.icon_camera);
        }

        @Override
        public void onReplyFailed() {
            if (progressDlg != null) {
                progressDlg.dismissAllowingStateLoss();
            }
            if (replyInterface != null)
                replyInterface.onReplyFailed();
        }

        @Override
        public void onShowDeleteAudioDialog() {
            // The confirm dialog needs the host activity, so it is shown only while the fragment
            // is attached.
            if (isAdded()) {
                showDeleteAudioConfirmDlg();
            }
        }

        @Override
        public rx.subscriptions.CompositeSubscription getSubscriptions() {
            // Gives the presenter the fragment's own CompositeSubscription from BaseFragment, so
            // both use the same set of subscriptions.
            return ForumCreatorFragment.this.getSubscriptions();
        }

        @Override
        public void onAudioPlayStart() {
            mRecordStatus.setImageResource(R.drawable.recording_stop);
            clickToRecordTv.setText(R.string.audio_record_playing);
            startSoundEffect();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Deleting goes through the presenter, which answers with onShowDeleteAudioDialog,
                // and the confirm dialog does the actual cancel.
                case R.id.retry_record_btn:
                    mPresenter.deleteCurrentAudioRecord();
                    break;
                case R.id.record_iv:
                    mPresenter.onClickAudioRecord();
                    break;

                // These four views act as one toggle. With a finished recording they play or stop
                // playback; otherwise they start or stop recording.
                case R.id.record_status_iv:
                case R.id.record_progress_bar:
                case R.id.click_to_record_audio_tv:
                case R.id.record_time_tv: {
                    if (mPresenter.isRecordDone()) {
                        try {
                            if(mPresenter.isAudioRecordPlaying()) {
                                mPresenter.stopPlayAudioRecord();
                            }else {
                                mPresenter.playAudioRecord();
                            }
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    } else {
                        if (!mPresenter.isAudioRecording()) {
                            mPresenter.startAudioRecord();
                        } else {
                            mPresenter.stopAudioRecord();
                        }
                    }
                    break;
                }
                // Tapping either text field hides the record panel.
                case R.id.forum_title_et:
                case R.id.forum_content_et:{
                    hideRecordContainer();
                    break;
                }
                case R.id.take_photo:
                    final FragmentManager fm = getFragmentManager();
                    if (isAdded()) {
                        // With no picture chosen this opens the photo picker; with one chosen it
                        // opens the modify dialog, whose callbacks come back to this fragment.
                        if (TextUtils.isEmpty(mImgPath)) {
                            PhotoDialogFragment photoDlg = PhotoDialogFragment.findOrCreateFragment(fm);
                            photoDlg.show(fm);
                        } else {
                            final ForumPicModifyDialogFragment picDlg = ForumPicModifyDialogFragment
                                    .findOrCreateFragment(fm);
                            picDlg.setCallback(ForumCreatorFragment.this);
                            picDlg.show(fm);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Cancels playback only if it is running, so it can be called at any time after the view
     * exists.
     */
    public void cancelAudioPlay() {
        if (mPresenter.isAudioRecordPlaying()) {
            mPresenter.cancelAudioRecordPlay();
        }
    }

    private void startSoundEffect() {
        equalizer.setVisibility(View.VISIBLE);
        startSoundEffectAnim(equalizer);
    }

    private void stopSoundEffect() {
        stopSoundEffectAnim(equalizer);
    }

    /**
     * The drawable is set again so that the cast to AnimationDrawable holds. setOneShot(false)
     * makes it loop, and stopping a running animation before start makes it restart from the first
     * frame.
     */
    private void startSoundEffectAnim(ImageView iv) {
        iv.setImageResource(R.drawable.sound_effect_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.setOneShot(false);
        if(animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();
    }

    /**
     * The animation resource is set only to get a drawable to stop; afterwards the view shows the
     * static record_playing_3 frame.
     */
    private void stopSoundEffectAnim(ImageView iv) {
        iv.setImageResource(R.drawable.sound_effect_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        if(animationDrawable.isRunning())
            animationDrawable.stop();
        iv.setImageResource(R.drawable.record_playing_3);
    }

    /**
     * Shows the panel if it is GONE or INVISIBLE, and hides it with GONE if it is visible.
     */
    private void toggleRecordContainer() {
        if (recordContainer.getVisibility() == View.VISIBLE) {
            hideRecordContainer();
        } else {
            recordContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideRecordContainer() {
        recordContainer.setVisibility(View.GONE);
    }

    public void setReplyInterface(ForumDetailActivity.OnReplyInterface replyInterface) {
        this.replyInterface = replyInterface;
    }

    /**
     * Does nothing if initUI has not yet created progressDlg; otherwise it uses the same show rule
     * as showProgress.
     */
    public void showProgressDialog() {
        if (progressDlg != null) {
            if (!progressDlg.isAdded() || !progressDlg.isHidden()) {
                progressDlg.showDialog(getChildFragmentManager());
            }
        }
    }

    /**
     * Records the event before sending, so it is counted even when the send later fails. withAudio
     * reflects whether a recording is finished at the moment of sending.
     */
    public void sendPost(String title, String content, String imgUrl, int boid, ArrayList<ForumCreatorTemplate.TagPart> tagParts) {
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("Room", boid);
        mapAmp.put("withPhoto", !TextUtils.isEmpty(imgUrl));
        mapAmp.put("withAudio", mPresenter.isRecordDone());
        AnalyticsTracker.getInstance().trackEvent("Post Publish", mapAmp);

        mPresenter.sendPost(title, content, imgUrl, boid, tagParts);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. The thumbnail is scaled
        // exactly to the view, cached on disk and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.forum_creator_layout, container,
                false);
        initUI(v);

        return v;
    }

    /**
     * Order matters: the presenter is created before initReplyUI, and every click and callback
     * that uses mPresenter depends on it.
     */
    private void initUI(View v) {
        bottomBar = v.findViewById(R.id.reply_container);
        chooseImage = (ImageView) v.findViewById(R.id.take_photo);
        chooseImage.setOnClickListener(mOnClickListener);

        forumTitleEt = (EditText) v.findViewById(R.id.forum_title_et);
        forumTitleEt.setOnClickListener(mOnClickListener);
        forumTitleEt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        forumContentEt = (EditText) v.findViewById(R.id.forum_content_et);
        forumContentEt.setOnClickListener(mOnClickListener);
        forumContentEt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mPresenter = new ForumReplyPresenter(mForumReplyView);

        progressDlg = ProgressDialogFragment.getInstance(getChildFragmentManager());

        initReplyUI(v);
    }

    // Confirm to delete audio record
    private void showDeleteAudioConfirmDlg() {
        // The dialog is rebuilt on each call, and its buttons close over this fragment's handler
        // and presenter.
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        // The result of this call is not used.
        dialog.getWindow().getAttributes();

        dialog.setContentView(R.layout.delete_audio_record_layout);
        // Makes the dialog 90% of the screen width, for example 972 px on a screen 1080 px wide,
        // with the height fitting the content.
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the bar first, then stops playback before cancelling the recording
                // itself.
                Message message = mHandler.obtainMessage(MSG_RESET_PROGRESS);
                mHandler.sendMessage(message);
                if (mPresenter.isAudioRecordPlaying()) {
                    mPresenter.cancelAudioRecordPlay();
                }
                mPresenter.cancelAudioRecord();
                mRecordStatus.setImageResource(R.drawable.indicator_to_record);
                equalizer.setVisibility(View.INVISIBLE);
                recordTimeTv.setText("0\"");
                mRecordStatus.setImageResource(R.drawable.indicator_to_record);
                dialog.dismiss();
            }
        });
        // Any exception from show is ignored, and in that case no dialog appears.
        try {
            dialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Returns the raw text without trimming; a blank field gives an empty string.
     */
    public String getForumTitle() {
        String title = forumTitleEt.getText().toString();
        return title;
    }

    public String getForumContent() {
        String content = forumContentEt.getText().toString();
        return content;
    }

    /**
     * Delegates to the presenter, so it needs the view to have been created.
     */
    public boolean isRecordDone() {
        return mPresenter.isRecordDone();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume, so each pause reports only the span since the last resume.
        m_start_time = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_end_time = System.currentTimeMillis();
        long time = m_end_time - m_start_time;
        // Reports the duration in milliseconds. The cast to int keeps values only up to 2147483647
        // ms, about 24.8 days.
        MobclickAgent.onEventValue(getActivity(), "Posting View", null, (int)time);
    }

    public void hideSoftInput() {
        ViewUtils.hideSoftInput(forumTitleEt);
        ViewUtils.hideSoftInput(forumContentEt);
    }

    @Override
    public void deletePicture() {
        // Clears the path both here and on the host, which must be a ForumCreatorActivity or the
        // cast fails. The icon reset below runs even when the fragment is detached.
        if (isAdded()) {
            mImgPath = "";
            ((ForumCreatorActivity) getActivity()).mPicturePath = "";
        }
        chooseImage.setImageResource(R.drawable.icon_camera);
    }

    /**
     * Opens the photo picker again; the chosen file comes back through updateThumb.
     */
    @Override
    public void changePicture() {
        final FragmentManager fmgr = getFragmentManager();
        final PhotoDialogFragment photoDlg = PhotoDialogFragment.findOrCreateFragment(fmgr);
        photoDlg.show(fmgr);
    }

    /**
     * The path is stored even when it is empty, which makes the next tap open the picker. An empty
     * path leaves the current image on the button.
     */
    public void updateThumb(String pic) {
        mImgPath = pic;
        if (!TextUtils.isEmpty(pic)) {
            chooseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage("file://" + pic, chooseImage, options);
        }
    }

    /**
     * Called with false while recording, so the text, the picture, a retry and the host's post
     * button cannot change during the recording.
     */
    private void enableBtns(boolean enable) {
        forumTitleEt.setEnabled(enable);
        forumContentEt.setEnabled(enable);
        recordBtn.setEnabled(enable);
        retryRecordTv.setEnabled(enable);
        cameraIcon.setEnabled(enable);
        // Checks that the fragment is attached before casting the host to ForumCreatorActivity.
        if (isAdded()) {
            ((ForumCreatorActivity) getActivity()).enablePoster(enable);
        }
    }

    private void initReplyUI(View v) {
        redDotIv = (ImageView) v.findViewById(R.id.red_dot_iv);
        // Hidden until a recording ends, when onAudioRecordEnd shows it next to the retry action.
        redDotIv.setVisibility(View.GONE);

        equalizer = (ImageView) v.findViewById(R.id.equalizer_view);
        equalizer.setVisibility(View.INVISIBLE);
        recordBtn = (ImageView) v.findViewById(R.id.record_iv);
        recordBtn.setOnClickListener(mOnClickListener);

        recordContainer = v.findViewById(R.id.audio_record_container);
        // Default state: GONE
        recordContainer.setVisibility(View.GONE);

        retryRecordTv = (TextView) v.findViewById(R.id.retry_record_btn);
        retryRecordTv.setOnClickListener(mOnClickListener);
        clickToRecordTv = (TextView) v.findViewById(R.id.click_to_record_audio_tv);
        clickToRecordTv.setOnClickListener(mOnClickListener);

        recordTimeTv = (TextView) v.findViewById(R.id.record_time_tv);
        recordTimeTv.setOnClickListener(mOnClickListener);

        mRoundCornerProgressBar = (ProgressBar) v.findViewById(R.id.record_progress_bar);
        // Uses the same MAX as the refresh formula, so 60 seconds fills the bar.
        mRoundCornerProgressBar.setMax(MAX);
        mRoundCornerProgressBar.setOnClickListener(mOnClickListener);

        mRecordStatus = (ImageView) v.findViewById(R.id.record_status_iv);
        mRecordStatus.setOnClickListener(mOnClickListener);

        // Same view id as chooseImage in initUI, so both fields refer to one button and the
        // listener is set on it twice.
        cameraIcon = (ImageView) v.findViewById(R.id.take_photo);
        cameraIcon.setOnClickListener(mOnClickListener);

        // When the view is recreated for a fragment that still holds a picture path, the thumbnail
        // is shown again, using default display options.
        if (!TextUtils.isEmpty(mImgPath)) {
            ImageLoader.getInstance().displayImage("file://" + mImgPath, cameraIcon);
        }

    }

}
