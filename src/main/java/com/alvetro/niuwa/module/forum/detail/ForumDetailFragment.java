/*
 * Shows one forum thread as a pull-to-refresh list and hosts a slide-up reply panel for text, a
 * photo and a recorded voice clip. Thread pages come from doServerRequest, which picks the
 * load-more or the refresh subscriber from the mIsLoadingMore flag at call time. sortingType
 * decides how a pull or a scroll to the bottom asks for the next page. The reply draft lives in
 * the fragment (mContent, mImgPath) and is handed to a ForumReplyPresenter, whose recording and
 * sending callbacks arrive through mForumReplyView and drive the record controls and a Handler
 * progress loop. A single SimpleMediaPlayer plays voice clips inside posts, and reply and like
 * actions check login, nickname and phone first, resuming through onActivityResult or the login
 * event.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.html.HtmlViewBuilder;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.module.album.multi_image_selector.utils.TimeUtils;
import com.alvetro.niuwa.module.forum.detail.adapter.ForumDetailListAdapter;
import com.alvetro.niuwa.module.forum.reply.presenter.ForumReplyPresenter;
import com.alvetro.niuwa.module.forum.reply.presenter.ForumReplyView;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.register.ProfileCompletionActivity;
import com.alvetro.niuwa.module.settings.fragment.AlertDialogFragment;
import com.alvetro.niuwa.module.settings.fragment.PhotoDialogFragment;
import com.alvetro.niuwa.module.settings.listener.ModifyPictureCallback;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ForumDetailFragment extends BaseFragment implements View.OnLongClickListener, PullToRefreshBase.OnRefreshListener {
    private static final String TAG = ForumDetailFragment.class.getSimpleName();
    /**
     * Tag under which findOrCreateFragment looks for an already added instance.
     */
    private static final String FRAGMENT_TAG = ForumDetailFragment.class.getCanonicalName();
    /**
     * Message codes for mHandler. The refresh message reposts itself every REFRESH_INTERVAL
     * milliseconds while recording; the reset message cancels that loop and zeroes the bar.
     */
    private static final int MSG_REFRESH_PROGRESS = 0x1000;
    private static final int MSG_RESET_PROGRESS = 0x1001;
    /**
     * Full value of the record progress bar. initReplyUI sets the bar's max to the same 1000, and
     * onAudioRecordEnd fills the bar with this value.
     */
    private static final int MAX = 1000;
    private static final int REFRESH_INTERVAL = 200;

    private PullToRefreshListView mPullRefreshListView;
    private ForumDetailListAdapter mAdapter;
    private int mCurrentScrollState;
    private ForumReplyPresenter mPresenter;

    private ArrayList<ForumDetailSets.SingleForum> mData;
    private ForumDetailSets.SingleForum mRootForum;
    private View mEmptyView;

    private boolean mIsLoadingMore;
    /**
     * Current listing mode, one of the SORTING_ constants. refreshNewData and loadMoreData read it
     * to choose the floor, order and author filter for the next request.
     */
    private int sortingType = SORTING_NEW;
    public static final int SORTING_NEW = 1;
    public static final int SORTING_OLD = 2;
    public static final int SORTING_OWNER_ONLY = 3;
    public static final int SORTING_JUMP = 4;

    /**
     * Values for the incl argument of doServerRequest. Load-more uses EXCLUSIVE, so the starting
     * floor, already shown as the last row, is not fetched again.
     */
    public static final int EXCLUSIVE = 0;
    public static final int INCLUSIVE = 1;

    /**
     * Values for the desc argument of doServerRequest, which turns them into the "asc" or "desc"
     * text sent with the request.
     */
    public static final int SORT_ASC = 0;
    public static final int SORT_DESC = 1;

    private View mReplyContainer;
    private View rplyContainer;

    private View recordContainer;
    private ImageView redDotIv;
    private TextView retryRecordTv; // 重录
    private ImageView recordBtn;
    private TextView recordTimeTv;
    private TextView clickToRecordTv;
    private ProgressBar mRoundCornerProgressBar;
    private ImageView mRecordStatus;
    private ImageView equalizer;

    private ImageView cameraIcon;
    private ProgressDialogFragment progressDlg;
    private EditText replyContentEt;
    private View mPoster;

    public String mContent;
    private String mImgPath;
    private TextView mFavCntTv;

    /**
     * mRootId comes from the launching intent. mRefId and mTtl are set by invokeRplyLogic and stay
     * null when the reply targets the thread itself.
     */
    private String mRootId;
    private String mRefId;
    private int mFlr;
    /**
     * Read from the intent's lock extra; when true, the reply button shows a cannot-reply alert
     * instead of opening the panel.
     */
    private boolean mLock;
    private String mTitle;
    private String mTtl;

    /**
     * Set in onResume and onPause to measure how long the post stayed on screen for the View Post
     * event.
     */
    private long m_start_time = -1L;
    private long m_end_time = -1L;

    /**
     * Request codes for the profile and phone completion screens. onActivityResult matches them to
     * resume the reply or the like that sent the user there.
     */
    public static final int REQUEST_CODE_REPLY_TRIGGERED_PROFILE_COMPLETE = 3301;
    public static final int REQUEST_CODE_REPLY_TRIGGERED_PHONE_COMPLETE = 3302;
    public static final int REQUEST_CODE_FAV_TRIGGERED_PROFILE_COMPLETE = 3303;
    public static final int REQUEST_CODE_FAV_TRIGGERED_PHONE_COMPLETE = 3304;

    /**
     * True from the moment the reply panel starts sliding in until it starts sliding out. While it
     * is true, taps and long presses on the list close the panel instead of acting.
     */
    private boolean isReplayShowing = false;

    /**
     * Click handler given to the list adapter for links, voice clips and the share button inside
     * posts. It does nothing while the list is scrolling, and it closes the reply panel when that
     * is open. Otherwise it dispatches on view tags: an image href tag opens a deep link (refused
     * within a second of the last accepted tap), an audio URL tag plays or stops a clip unless a
     * reply is being recorded, and the share view id opens the share dialog.
     */
    View.OnClickListener mJLGLTAGOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (isReplayShowing) {
                    if (mPresenter.isAudioRecordPlaying()) {
                        mPresenter.stopPlayAudioRecord();
                    }
                    dismissReply();
                } else {
                    Object tag;
                    if ((tag = v.getTag(R.id.image_view_href)) != null) {
                        if (isAdded() && !isFastDoubleClick()) {
                            DeepLinkRouter.open(getActivity(), String.valueOf(tag), getFragmentManager());
                        }
                    } else if ((tag = v.getTag(R.id.audio_src_url)) != null && !mPresenter.isAudioRecording()) {
                        // Icon views for the clip, stored as tags on the tapped view. They become
                        // prevSoundIv and prevStatusIv once playback starts, so the player
                        // callbacks can update them.
                        final Object iv = v.getTag(R.id.audio_src_iv_obj);
                        final Object statusIv = v.getTag(R.id.audio_play_src_iv_obj);

                            // Resets the icons of the clip that was last started before deciding
                            // what this tap does.
                            if (prevSoundIv != null) {
                                stopLoadingAnim(prevSoundIv);
                            }
                            if (prevStatusIv != null) {
                                prevStatusIv.setImageResource(R.drawable.recording_play);
                            }

                            if (player.isPlaying()) {
                                player.stop();
                            } else {
                                prevSoundIv = (ImageView) iv;
                                prevStatusIv = (ImageView) statusIv;
                                if (isAdded() && !player.isPlaying()) {
                                    stopForumRecordPlay();
                                    startLoadingAnim(prevSoundIv);

                                    String url = String.valueOf(tag);

                                    if (!player.isPlaying() && !TextUtils.isEmpty(url) && url.startsWith("http://")) {
                                        try {
                                            player.start(url);
                                        } catch (Exception e) {
                                            CrashReporter.logException(e);
                                        }
                                    }
                                }

                            }

                            // Handles tapping a different clip while one was playing. The branch
                            // above only stopped the player, so this block takes the new views and
                            // starts the tapped clip, swapping clips in one tap. Tapping the same
                            // playing clip leaves prevSoundIv equal to iv, so it only stops.
                            if (prevSoundIv != ((ImageView) iv)) {
                                prevSoundIv = (ImageView) iv;
                                prevStatusIv = (ImageView) statusIv;

                                if (isAdded() && !player.isPlaying()) {
                                    stopForumRecordPlay();
                                    startLoadingAnim(prevSoundIv);

                                    String url = String.valueOf(tag);

                                    if (!player.isPlaying() && !TextUtils.isEmpty(url) && url.startsWith("http://")) {
                                        try {
                                            player.start(url);
                                        } catch (Exception e) {
                                            CrashReporter.logException(e);
                                        }
                                    }
                                }
                            }
                    } else if(v.getId() == R.id.forum_share){
                        showShareDialog();
                    }
                }
            }
        }

    };

    /**
     * Opens the share sheet for the thread root taken from the adapter. It returns early if the
     * share dialog is already showing, and it shows nothing while the adapter has no root yet.
     */
    private void showShareDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fm);
        if (fragment.isAdded() && !fragment.isHidden()) {
            return;
        }
        ForumDetailSets.SingleForum obj = (ForumDetailSets.SingleForum) getRoot();
        if(obj!=null){
            Map<String, Object> mapAmp = new HashMap<>();
            mapAmp.put("Room", obj.meta.boid);
            mapAmp.put("Title", obj.res.ttl);
            AnalyticsTracker.getInstance().trackEvent("Post Share Dialog", mapAmp);
            fragment.setData(obj.res.thmb, obj.res.ttl, obj.res.abst, obj._id, 0);
            fragment.setSource("Post Sign In");
            fragment.show(fm);
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so the progress steps
     * touch views directly. While recording, each refresh message reads the presenter's current
     * length, updates the time label and the bar, and posts the next refresh 200 ms later. The
     * loop ends only when MSG_RESET_PROGRESS, or a record end or cancel callback, removes the
     * pending message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_PROGRESS: {
                    long audioRealLen = mPresenter.getCurrentAudioLen();
                    if (audioRealLen == 0) {
                        mRoundCornerProgressBar.setProgress(0);
                    } else {
                        recordTimeTv.setText(TimeUtils.millSecTranslate(audioRealLen));
                        // Maps the length onto the 0 to 1000 bar using integer division in this
                        // order. A length of 30000 gives 100*30000*10/1000/60 = 500, and 60000
                        // gives 1000, at which point recording is stopped.
                        int progress = (int) (100 * audioRealLen * 10 / 1000 / 60);

                        if (progress >= 1000) {
                            if (mPresenter.isAudioRecording() && mPresenter.isAudioRecording()) {
                                mPresenter.stopAudioRecord();
                            }
                        }
                        mRoundCornerProgressBar.setProgress(progress);
                    }
                    Message message = mHandler.obtainMessage(MSG_REFRESH_PROGRESS);
                    mHandler.sendMessageDelayed(message, REFRESH_INTERVAL);
                }
                break;
                case MSG_RESET_PROGRESS: {
                    removeMessages(MSG_REFRESH_PROGRESS);
                    mRoundCornerProgressBar.setProgress(0);
                }
                break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Click handler for the reply panel, the record controls, the photo button and the like
     * counter. It stores the clicked id in mCurrentId first, so onLoginSucceed can reopen the
     * reply panel if this click led to signing in.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCurrentId = v.getId();
            UserInfoManager userInfo = UserInfoManager.getInstance();
            switch (v.getId()) {
                case R.id.reply_root_tv:
                    if (!mLock) {
                        String rootNick = null;
                        if (mAdapter != null && mAdapter.getRootPart() != null) {
                            rootNick = mAdapter.getRootPart().res.nick;
                        }
                        invokeRplyLogic(null, null, rootNick);
                    } else {
                        AlertDialogFragment adf = AlertDialogFragment.findOrCreateFragment(getFragmentManager(), R.string.can_not_reply_lock_post, false);
                        adf.show(getFragmentManager());
                    }
                    break;
                // The record label, bar, status icon and time share one action. Once a recording
                // is finished they toggle playback of it; before that they start or stop
                // recording.
                case R.id.click_to_record_audio_tv:
                case R.id.record_progress_bar:
                case R.id.record_status_iv:
                case R.id.record_time_tv:
                    if (mPresenter.isRecordDone()) {
                        try {
                            if (mPresenter.isAudioRecordPlaying()) {
                                mPresenter.stopPlayAudioRecord();
                            } else {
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
                case R.id.retry_record_btn:
                    mPresenter.deleteCurrentAudioRecord();
                    break;
                case R.id.reply_content_edit_text:
                    recordContainer.setVisibility(View.GONE);
                    break;
                // The keyboard is hidden in a posted runnable, after the current event finishes,
                // while the presenter handles the record tap at once.
                case R.id.record_iv:
                    replyContentEt.post(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(replyContentEt.getWindowToken(), 0);
                            }
                        }
                    });
                    mPresenter.onClickAudioRecord();
                    break;
                // With no photo attached, the photo picker opens. With a photo attached, a dialog
                // offers to change or delete it through mModifyPictureCallback.
                case R.id.take_photo:
                    FragmentManager fm = getFragmentManager();
                    if (TextUtils.isEmpty(mImgPath)) {
                        PhotoDialogFragment fragment = PhotoDialogFragment.findOrCreateFragment(fm);
                        fragment.show(fm);
                    } else {
                        ForumPicModifyDialogFragment fragment = ForumPicModifyDialogFragment.findOrCreateFragment(fm);
                        fragment.setCallback(mModifyPictureCallback);
                        fragment.show(fm);
                    }
                    break;
                // Sending first stops any recording in progress. For accounts that are not
                // third-party logins it then requires a nickname and then a phone number, each
                // gathered on another screen whose result onActivityResult uses to continue the
                // send.
                case R.id.reply_root: {
                    if (mPresenter.isAudioRecording()) {
                        mPresenter.stopAudioRecord();
                    }
                    if (!userInfo.isThirdPartyLogin()) {
                        if (!userInfo.hasNick()) {
                            Intent intent = ProfileCompletionActivity.makeIntent(getActivity(),
                                    R.string.profile_completion_for_reply_post);
                            startActivityForResult(intent, REQUEST_CODE_REPLY_TRIGGERED_PROFILE_COMPLETE);
                        } else if (!userInfo.hasMobile()) {
                            Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                                    R.string.phone_info_subtitle_register_for_reply_post, "SEND_REPLY_FORUM_POST");
                            startActivityForResult(intent, REQUEST_CODE_REPLY_TRIGGERED_PHONE_COMPLETE);
                        } else {
                            replyWithContent();
                        }
                    } else {
                        replyWithContent();
                    }
                }
                break;
                // Liking needs a login. A logged-in account passes the same nickname and phone
                // checks as sending a reply; a logged-out user gets a message and the sign-in
                // screen.
                case R.id.fav_cnt_tv:
                    if (userInfo.isLoggedIn()) {
                        if (!userInfo.isThirdPartyLogin()) {
                            if (!userInfo.hasNick()) {
                                Intent intent = ProfileCompletionActivity.makeIntent(getActivity(),
                                        R.string.profile_completion_for_upvote);
                                startActivityForResult(intent, REQUEST_CODE_FAV_TRIGGERED_PROFILE_COMPLETE);
                            } else if (!userInfo.hasMobile()) {
                                Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                                        R.string.phone_info_subtitle_register_for_upvote);
                                startActivityForResult(intent, REQUEST_CODE_FAV_TRIGGERED_PHONE_COMPLETE);
                            } else {
                                upVoteOrDownVote();
                            }
                        } else {
                            upVoteOrDownVote();
                        }
                    } else {
                        if (isAdded()) {
                            SystemMsgService.showResource(R.string.zan_need_login);
                            Intent intent = SignInActivity.makeIntent(getActivity());
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private boolean noMoreToLoad = false;

    /**
     * Returns the fragment already added under FRAGMENT_TAG, or a new instance that is not yet
     * added.
     */
    public static ForumDetailFragment findOrCreateFragment(FragmentManager fm) {
        ForumDetailFragment fragment = (ForumDetailFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ForumDetailFragment();
        }
        return fragment;
    }

    /**
     * Subscriber for a page fetched by loadMoreData. A non-empty page updates the like counter and
     * favourite icon from the root post and keeps loading open. An empty page sets noMoreToLoad,
     * so scrolling to the bottom stops asking for pages. In every case it clears mIsLoadingMore
     * and shows the empty view only when the adapter has no rows.
     */
    private Subscriber loadMoreSub() {
        return new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((ForumDetailSets) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed page clears noMoreToLoad, so the next scroll to the bottom retries. It
                // also clears mIsLoadingMore, so a pull refresh is handled by the refresh
                // subscriber again.
                noMoreToLoad = false;
                if (isAdded()) {
                    SystemMsgService.show("刷新失败，请重试");
                }
                if (progressDlg != null && progressDlg.isAdded()) {
                    progressDlg.dismissAllowingStateLoss();
                }
                mIsLoadingMore = false;
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            public void handleResult(ForumDetailSets forumDetailSets) {
                if (forumDetailSets != null) {
                    mRootForum = forumDetailSets.data.root;
                    ArrayList<ForumDetailSets.SingleForum> dataSet = forumDetailSets.data.posts;
                    // The false flag is what separates this call from the refresh path, which
                    // passes true for the same update.
                    mAdapter.updateDateSet(forumDetailSets, false);
                    if (dataSet != null && dataSet.size() > 0) {
                        ForumDetailSets.SingleForum rootForumItem = mRootForum;
                        mTitle = rootForumItem.res.ttl;
                        mFavCntTv.setText(""+rootForumItem.meta.zancnt);

                        if(isAdded()) {
                            if (rootForumItem.meta.zan) {
                                Drawable dr = getActivity().getResources().getDrawable(R.drawable.nav_icon_like);
                                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                                mFavCntTv.setCompoundDrawables(dr,null,null,null);
                            }else{
                                Drawable dr = getActivity().getResources().getDrawable(R.drawable.nav_icon_unlike);
                                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                                mFavCntTv.setCompoundDrawables(dr,null,null,null);
                            }
                            ((ForumDetailActivity)getActivity()).updateFavIcon(rootForumItem.meta.fav);
                        }
                        mAdapter.notifyDataSetChanged();
                        noMoreToLoad = false;
                    } else if (dataSet != null && dataSet.size() == 0) {
                        noMoreToLoad = true;
                    }
                }
                mIsLoadingMore = false;
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Subscriber for a full reload from the refresh, sort, jump and owner actions. A result that
     * arrives while mIsLoadingMore is set is dropped, but the pull indicator and the progress
     * dialog are still cleared. A kept result resets noMoreToLoad, replaces mRootForum and updates
     * the like and favourite state. The first non-empty result sends the Post Detail View event,
     * once per fragment through isFirstTime.
     */
    private Subscriber refreshNewSub() {
        return new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((ForumDetailSets) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                noMoreToLoad = false;
                if (progressDlg != null && progressDlg.isAdded()) {
                    progressDlg.dismissAllowingStateLoss();
                }
                mPullRefreshListView.onRefreshComplete();
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            public void handleResult(ForumDetailSets forumDetailSets) {
                if (!mIsLoadingMore && forumDetailSets != null) {
                    noMoreToLoad = false;
                    mRootForum = forumDetailSets.data.root;
                    ArrayList<ForumDetailSets.SingleForum> dataSet = forumDetailSets.data.posts;
                    mAdapter.updateDateSet(forumDetailSets, true);

                    if(dataSet!=null&&dataSet.size()!=0){
                        ForumDetailSets.SingleForum rootForumItem = mRootForum;
                        mTitle = rootForumItem.res.ttl;
                        mFavCntTv.setText(""+rootForumItem.meta.zancnt);

                        if(isAdded()) {
                            if (rootForumItem.meta.zan) {
                                Drawable dr = getActivity().getResources().getDrawable(R.drawable.nav_icon_like);
                                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                                mFavCntTv.setCompoundDrawables(dr,null,null,null);
                            }else{
                                Drawable dr = getActivity().getResources().getDrawable(R.drawable.nav_icon_unlike);
                                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                                mFavCntTv.setCompoundDrawables(dr,null,null,null);
                            }
                            ((ForumDetailActivity)getActivity()).updateFavIcon(rootForumItem.meta.fav);
                        }

                        if (isFirstTime) {
                            isFirstTime = false;

                            Map<String, Object> mapAmp = new HashMap<>();
                            mapAmp.put("ID", mRootForum._id);
                            mapAmp.put("Room", mRootForum.meta.boid);
                            mapAmp.put("Title", mRootForum.res.ttl);
                            mapAmp.put("isTop", mRootForum.meta.top);
                            mapAmp.put("isNew", mRootForum.meta.isnew);
                            mapAmp.put("isSelect", mRootForum.meta.sel);
                            AnalyticsTracker.getInstance().trackEvent("Post Detail View", mapAmp);
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
                mPullRefreshListView.onRefreshComplete();
                if (progressDlg != null && progressDlg.isAdded()) {
                    progressDlg.dismissAllowingStateLoss();
                }
            }
        };
    }
    /**
     * Asks the adapter to toggle the like on the root post and shows the count it returns. The
     * liked or unliked icon follows the adapter's new state, and the Post Like event is sent only
     * when the result is liked.
     */
    private void upVoteOrDownVote(){
        Drawable dr;
        int count = mAdapter.loveRoot();
        mFavCntTv.setText(""+count);

        if(mAdapter.zanOrNot()){
            if (mRootForum != null) {
                Map<String, Object> mapAmp = new HashMap<>();
                mapAmp.put("Room", mRootForum.meta.boid);
                mapAmp.put("Title", mRootForum.res.ttl);
                AnalyticsTracker.getInstance().trackEvent("Post Like", mapAmp);
            }
            dr = getResources().getDrawable(R.drawable.nav_icon_like);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        }else{
            dr = getResources().getDrawable(R.drawable.nav_icon_unlike);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        }
        mFavCntTv.setCompoundDrawables(dr,null,null,null);

    }
    private long lastClickTime;

    /**
     * Returns true for a tap within 1000 ms of the last accepted one, without moving that time, so
     * a burst of taps is refused until a second has passed since the first. For example, a tap
     * accepted at 5000 makes a tap at 5600 (600 later) refused, while one at 6200 (1200 later) is
     * accepted and stored.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 <= timeD && timeD <= 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * A long press on post text closes an open reply panel, or else shows the copy popup.
     * Returning true consumes the press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (isAdded()) {
            if (isReplayShowing) {
                if (mPresenter.isAudioRecordPlaying()) {
                    mPresenter.stopPlayAudioRecord();
                }
                dismissReply();
            } else {
                showPop(v);
            }
        }
        return true;
    }

    /**
     * Stops the shared post-clip player and the sound animation on the icon of the last started
     * clip. Reply recording and reply playback call this so they never overlap a post clip.
     */
    private void stopForumRecordPlay() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }

        if (prevSoundIv != null) {
            stopSoundEffectAnim(prevSoundIv);
        }
    }

    /**
     * Loads the loading animation only to stop it, then shows the static record_playing_3 frame.
     * The casts in these helpers need each animation drawable to be an animation list.
     */
    private void stopLoadingAnim(ImageView iv) {
        iv.setImageResource(R.drawable.sound_loading_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.setOneShot(false);
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }

        iv.setImageResource(R.drawable.record_playing_3);
    }

    /**
     * Restarts the looping loading animation on a clip icon. It stays until the player's prepared
     * callback swaps in the sound animation.
     */
    private void startLoadingAnim(ImageView iv) {
        iv.setImageResource(R.drawable.sound_loading_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.setOneShot(false);
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();
    }

    private void startSoundEffectAnim(ImageView iv) {
        iv.setImageResource(R.drawable.sound_effect_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.setOneShot(false);
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();
    }

    private void stopSoundEffectAnim(ImageView iv) {
        iv.setImageResource(R.drawable.sound_effect_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        iv.setImageResource(R.drawable.record_playing_3);
    }

    /**
     * Shows the equalizer next to the reply recorder and runs its animation. stopSoundEffect stops
     * the animation but leaves visibility to its callers.
     */
    private void startSoundEffect() {
        equalizer.setVisibility(View.VISIBLE);
        startSoundEffectAnim(equalizer);

    }

    private void stopSoundEffect() {
        stopSoundEffectAnim(equalizer);
    }

    /**
     * Flips the record controls between shown and gone; onShowAudioRecordView relies on this
     * toggle.
     */
    private void toggleRecordContainer() {
        if (recordContainer.getVisibility() == View.VISIBLE) {
            recordContainer.setVisibility(View.GONE);
        } else {
            recordContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels a recording in progress, rather than finishing it, before hiding the record
     * controls.
     */
    private void hideRecordContainer() {
        if (mPresenter.isAudioRecording()) {
            mPresenter.cancelAudioRecord();
        }
        recordContainer.setVisibility(View.GONE);
    }

    /**
     * Shared by the show and hide animations. Each refuses to start while this set is running, so
     * one panel slide is never cut into by the opposite one.
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Returns true when the reply panel was open and the back key was handled here. Recording is
     * stopped first so that isRecordDone reflects it. An empty draft (no text, no photo and no
     * finished recording) then closes the panel, and anything else asks whether to discard the
     * reply.
     */
    public boolean onBack() {
        boolean result = false;

        if (isReplayShowing) {
            if (mPresenter.isAudioRecording()) {
                mPresenter.stopAudioRecord();
            }
            if (TextUtils.isEmpty(replyContentEt.getText().toString())
                    && TextUtils.isEmpty(mImgPath)
                    && !mPresenter.isRecordDone()) {
                dismissReply();
            } else {
                if (isAdded()) {
                    showConfirmDialog();
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Slides the reply panel up from its own height to zero over 500 ms. measure(0, 0) uses
     * unspecified sizes to get a height while the panel is not laid out. isReplayShowing is set
     * before the animation runs. Focus is requested in a posted runnable after the animation ends,
     * and the focus listener turns that into showing the keyboard.
     */
    private void showReplyWithAnimation(final String nick) {
        if (!animatorSet.isRunning()) {
            if (!mPresenter.isRecordDone()) {
                // A fresh panel shows a zero time unless a finished recording was kept from
                // before.
                recordTimeTv.setText("0\"");
            }
            isReplayShowing = true;
            rplyContainer.measure(0, 0);
            final int height = rplyContainer.getMeasuredHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(rplyContainer, "translationY",
                    new float[]{height, 0});
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    rplyContainer.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(nick)) {
                        replyContentEt.setHint("回复 " + nick);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    rplyContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            rplyContainer.setVisibility(View.VISIBLE);
                            replyContentEt.requestFocus();
                            rplyContainer.requestFocus();
                        }

                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.playTogether(new Animator[]{animator});
            animatorSet.start();
        }
    }

    /**
     * Closing while recording asks first, and the recording stops only on confirm. Otherwise any
     * playback of the recording is cancelled and the panel slides away.
     */
    private void dismissReply() {
        if (mPresenter.isAudioRecording()) {
            final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            dialog.getWindow().getAttributes();
            dialog.setContentView(R.layout.update_dialog);
            int width = SystemUtils.getScreenWidth() * 9 / 10;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView cancel = (TextView) dialog.findViewById(R.id.alert_text);
            cancel.setText("是否停止录音?");
            ((TextView) dialog.findViewById(R.id.cancel)).setText("取消");
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ((TextView) dialog.findViewById(R.id.confirm)).setText("确认");
            dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mPresenter.isAudioRecording()) {
                        mPresenter.stopAudioRecord();
                    }
                    hideReplyWithAnimation();
                }
            });
            try {
                dialog.show();
            } catch (Exception e1) {
            }
        } else {
            if (mPresenter.isAudioRecordPlaying()) {
                mPresenter.cancelAudioRecordPlay();
            }
            hideReplyWithAnimation();
        }
    }

    /**
     * Reverse of showReplyWithAnimation. The panel ends INVISIBLE rather than GONE. In the posted
     * end step a recording in progress is cancelled, the text box loses focus and the keyboard is
     * hidden, while the draft text and photo stay in place.
     */
    private void hideReplyWithAnimation() {
        if (!animatorSet.isRunning()) {
            isReplayShowing = false;
            rplyContainer.measure(0, 0);
            final int height = rplyContainer.getMeasuredHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(rplyContainer, "translationY",
                    new float[]{0, height});
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    rplyContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    rplyContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            hideRecordContainer();
                            rplyContainer.setVisibility(View.INVISIBLE);
                            replyContentEt.clearFocus();
                            ViewUtils.hideSoftInput(replyContentEt);
                        }
                    });

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.playTogether(new Animator[]{animator});
            animatorSet.start();
        }
    }

    /**
     * Continues the action that sent the user to complete the profile. The reply path sends the
     * reply; the like path calls performClick on the counter, so the click handler runs its checks
     * again. A guest who still lacks a phone after the profile step is sent to the phone step
     * first, and any result other than RESULT_OK drops the action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserInfoManager userInfo = UserInfoManager.getInstance();
        switch (requestCode) {
            case REQUEST_CODE_REPLY_TRIGGERED_PROFILE_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    if (userInfo.isGuestWithoutMobile()) {
                        Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                                R.string.phone_info_subtitle_register_for_reply_post);
                        startActivityForResult(intent, REQUEST_CODE_REPLY_TRIGGERED_PHONE_COMPLETE);
                    } else {
                        replyWithContent();
                    }
                }
                break;
            case REQUEST_CODE_REPLY_TRIGGERED_PHONE_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    replyWithContent();
                }
                break;
            case REQUEST_CODE_FAV_TRIGGERED_PROFILE_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    if (userInfo.isGuestWithoutMobile()) {
                        Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                                R.string.phone_info_subtitle_register_for_upvote);
                        startActivityForResult(intent, REQUEST_CODE_FAV_TRIGGERED_PHONE_COMPLETE);
                    } else {
                        mFavCntTv.performClick();
                    }
                }
                break;
            case REQUEST_CODE_FAV_TRIGGERED_PHONE_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    mFavCntTv.performClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Disables the post button until the presenter reports success or failure, so a second tap
     * cannot send twice. Recording and playback stop first, so isRecordDone reflects the final
     * state. Text or a finished recording is required, and a voice-only reply is sent with the
     * fixed placeholder text.
     */
    private void replyWithContent() {
        mPoster.setEnabled(false);
        if (mPresenter.isAudioRecording()) {
            mPresenter.stopAudioRecord();
        }
        if (mPresenter.isAudioRecordPlaying()) {
            mPresenter.stopPlayAudioRecord();
        }

        String content = replyContentEt.getText().toString();
        if (TextUtils.isEmpty(content) && !mPresenter.isRecordDone() && isAdded()) {
            SystemMsgService.show("请先添加回复文字或录音");
            mPoster.setEnabled(true);
        } else {
            if (TextUtils.isEmpty(content)) {
                content = "[一段语音]";
            }

            if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                progressDlg.showDialog(getFragmentManager());
            }
            mPresenter.replyWithContent(mRootId, mRefId, content, mImgPath);
            AnalyticsTracker.getInstance().trackEvent("Reply");
            if (mRootForum != null) {
                Map<String, Object> mapAmp = new HashMap<>();
                mapAmp.put("Room", mRootForum.meta.boid);
                // Reply analytics use the root title for a thread reply, and the title passed to
                // invokeRplyLogic for a reply to a post.
                mapAmp.put("Title", mRefId == null ? mRootForum.res.ttl : mTtl);
                mapAmp.put("withPhoto", !TextUtils.isEmpty(mImgPath));
                mapAmp.put("withAudio", mPresenter.isRecordDone());
                AnalyticsTracker.getInstance().trackEvent("Post Reply", mapAmp);
            }

        }
    }

    private PopupWindow copyPop;

    /**
     * Highlights the long-pressed view and shows a centred copy popup over it; the view must be a
     * TextView for the copy action to work. The empty BitmapDrawable background lets the popup
     * close on outside touches, and closing the popup clears the highlight.
     */
    private void showPop(final View tv) {
        tv.setBackgroundColor(getResources().getColor(R.color.color_default_gray));

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_forum_copy, null);

        copyPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        copyPop.setOutsideTouchable(true);
        copyPop.setFocusable(true);
        copyPop.setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.action_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                String text = ((TextView) tv).getText().toString();

                ClipData myClip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(myClip);
                SystemMsgService.show("文字已复制到粘贴板");
                copyPop.dismiss();
            }
        });

        view.measure(0, 0);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        copyPop.showAtLocation(tv, Gravity.CENTER, 0, 0);

        copyPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                tv.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
    }

    public boolean isLock() {
        return mLock;
    }

    public int getSortingType() {
        return sortingType;
    }

    /**
     * Opens the reply panel for a logged-in user. The reply targets the thread when ttl and refId
     * are null and a post otherwise, and a call made while the panel is already open keeps the
     * first target. A logged-out user gets a message and the sign-in screen; a thread reply
     * started from the reply button resumes through onLoginSucceed.
     */
    public void invokeRplyLogic(String ttl, String refId, String nick) {
        // Show edit text area
        if (UserInfoManager.getInstance().isLoggedIn()) {
            if (!isReplayShowing) {
                mTtl = ttl;
                mRefId = refId;
                equalizer.setVisibility(View.INVISIBLE);
                showReplyWithAnimation(nick);
            }
        } else {
            if (isAdded()) {
                SystemMsgService.showResource(R.string.reply_need_login);
                Intent intent = SignInActivity.makeIntent(getActivity());
                startActivity(intent);
            }
        }
    }

    public Object getRoot() {
        return mAdapter.getRootPart();
    }

    /**
     * isFirstTime limits the Post Detail View event to one per fragment. firstTime makes only the
     * first onRefresh load from the intent's floor.
     */
    boolean isFirstTime = true;
    private boolean firstTime = true;

    /**
     * Subscribes to login events and creates the presenter before any view exists, then wires the
     * post-clip player. When a clip is ready, its status icon turns to stop and its sound
     * animation starts. Completion or an error restores the play icon and stops the animation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventObserver();
        AnalyticsTracker.getInstance().trackEvent("Post View");
        mPresenter = new ForumReplyPresenter(mForumReplyView);

        player.setMediaPlayerListener(new SimpleMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {

                if (prevStatusIv != null) {
                    prevStatusIv.setImageResource(R.drawable.recording_stop);
                }
                if (prevSoundIv != null) {
                    startSoundEffectAnim(prevSoundIv);
                }
            }

        }, new SimpleMediaPlayer.OnCompleteListener() {

            @Override
            public void onComplete() {

                if (prevStatusIv != null) {
                    prevStatusIv.setImageResource(R.drawable.recording_play);
                }
                if (prevSoundIv != null) {
                    stopSoundEffectAnim(prevSoundIv);
                }
            }
        }, new SimpleMediaPlayer.OnErrorListener() {

            @Override
            public void onError(int what) {

                if (prevStatusIv != null) {
                    prevStatusIv.setImageResource(R.drawable.recording_play);
                }
                if (prevSoundIv != null) {
                    stopSoundEffectAnim(prevSoundIv);
                }
            }
        });
    }

    /**
     * Starts the refreshing state 500 ms later, once the view is set up. Nothing happens if
     * onCreateView has not yet found the list.
     */
    public void autoRefresh() {
        if (mPullRefreshListView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshListView.setRefreshing(true);
                }
            }, 500);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the saved draft text once the fragment leaves its activity.
        mContent = null;
    }

    /**
     * Builds the list and the reply UI from the host activity's intent, reading the thread id, the
     * lock flag and the starting floor. With no intent, no view is created. It ends by calling
     * autoRefresh, so the thread loads without a pull.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Intent intent = getActivity().getIntent();
        View rootView;
        if (intent == null) {
            rootView = null;
        } else {
            progressDlg = ProgressDialogFragment.getInstance(getFragmentManager());

            mRootId = intent.getStringExtra("rid");
            mLock = intent.getBooleanExtra("lock", false);
            mFlr = intent.getIntExtra("flr", 0);

            rootView = inflater.inflate(R.layout.fragment_forum_detail, container, false);

            mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.forum_detail_list);
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullRefreshListView.setOnRefreshListener(this);
            // Tapping any row closes an open reply panel, first stopping playback of the
            // recording.
            mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isReplayShowing) {
                        if (mPresenter.isAudioRecordPlaying()) {
                            mPresenter.stopPlayAudioRecord();
                        }
                        dismissReply();
                    }
                }
            });

            mEmptyView = rootView.findViewById(R.id.empty);
            mAdapter = new ForumDetailListAdapter(getActivity(), this);
            mAdapter.setSubscription(getSubscriptions());
            mAdapter.setmOnClickListener(mJLGLTAGOnClickListener);
            mAdapter.setmOnLongClickListener(this);
            mPullRefreshListView.setAdapter(mAdapter);
            mPullRefreshListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            View replyRoot = rootView.findViewById(R.id.reply_root_tv);
            replyRoot.setOnClickListener(mOnClickListener);

            mFavCntTv = (TextView) rootView.findViewById(R.id.fav_cnt_tv);
            mFavCntTv.setOnClickListener(mOnClickListener);

            mReplyContainer = rootView.findViewById(R.id.container);

            // Image loading pauses during flings and resumes otherwise. When scrolling settles
            // with the last row visible, the next page is requested, unless a refresh or a load is
            // in progress or the previous page came back empty.
            mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        ImageLoader.getInstance().pause();
                    } else {
                        ImageLoader.getInstance().resume();
                    }
                    mCurrentScrollState = scrollState;

                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && mPullRefreshListView != null &&
                                    !mPullRefreshListView.isRefreshing() && !mIsLoadingMore && !noMoreToLoad) {
                                loadMoreData();
                            }
                            break;

                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            break;

                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            initReplyUI(rootView);
            mAdapter.notifyDataSetChanged();
            autoRefresh();
        }
        return rootView;

    }

    /**
     * Enables or disables the reply controls together. onAudioRecordStart disables them, and the
     * end and cancel callbacks enable them again.
     */
    private void enableBtns(boolean enable) {
        recordBtn.setEnabled(enable);
        retryRecordTv.setEnabled(enable);
        cameraIcon.setEnabled(enable);
        replyContentEt.setEnabled(enable);
        mPoster.setEnabled(enable);
    }

    /**
     * Finds the reply panel controls and routes their clicks to mOnClickListener. mContent and
     * mImgPath can survive from an earlier view of this fragment, so the text and the photo
     * thumbnail are restored here.
     */
    private void initReplyUI(View parent) {
        redDotIv = (ImageView) parent.findViewById(R.id.red_dot_iv);

        redDotIv.setVisibility(View.GONE);
        equalizer = (ImageView) parent.findViewById(R.id.equalizer_view);
        equalizer.setVisibility(View.INVISIBLE);

        rplyContainer = parent.findViewById(R.id.reply_container);

        recordBtn = (ImageView) parent.findViewById(R.id.record_iv);
        recordBtn.setOnClickListener(mOnClickListener);

        recordContainer = parent.findViewById(R.id.audio_record_container);
        recordContainer.setVisibility(View.GONE);

        retryRecordTv = (TextView) parent.findViewById(R.id.retry_record_btn);
        retryRecordTv.setOnClickListener(mOnClickListener);

        clickToRecordTv = (TextView) parent.findViewById(R.id.click_to_record_audio_tv);
        clickToRecordTv.setOnClickListener(mOnClickListener);

        recordTimeTv = (TextView) parent.findViewById(R.id.record_time_tv);
        recordTimeTv.setOnClickListener(mOnClickListener);

        mRoundCornerProgressBar = (ProgressBar) parent.findViewById(R.id.record_progress_bar);
        mRoundCornerProgressBar.setMax(1000);
        mRoundCornerProgressBar.setOnClickListener(mOnClickListener);

        mRecordStatus = (ImageView) parent.findViewById(R.id.record_status_iv);
        mRecordStatus.setOnClickListener(mOnClickListener);

        cameraIcon = (ImageView) parent.findViewById(R.id.take_photo);
        cameraIcon.setOnClickListener(mOnClickListener);
        replyContentEt = (EditText) parent.findViewById(R.id.reply_content_edit_text);
        replyContentEt.setOnClickListener(mOnClickListener);

        replyContentEt.setFocusableInTouchMode(true);

        // Gaining focus shows the keyboard in a posted runnable, after the focus change has
        // finished.
        replyContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    replyContentEt.post(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(replyContentEt, InputMethodManager.SHOW_IMPLICIT);
                            }

                        }
                    });
                }

            }
        });
        replyContentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps mContent in step with the text box, so a rebuilt view can restore the draft.
            @Override
            public void afterTextChanged(Editable s) {
                mContent = s.toString();
            }
        });

        mPoster = parent.findViewById(R.id.reply_root);
        mPoster.setOnClickListener(mOnClickListener);

        if (!TextUtils.isEmpty(mContent)) {
            replyContentEt.setText(mContent);
            replyContentEt.setSelection(mContent.length());
        }

        if (!TextUtils.isEmpty(mImgPath)) {
            ImageLoader.getInstance().displayImage("file://" + mImgPath, cameraIcon);
        }
    }

    /**
     * Confirming discards the recording. The progress loop is reset, any playback and the
     * recording are cancelled, and the time and status go back to their start state.
     */
    private void showDeleteAudioConfirmDlg() {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_audio_record_layout);
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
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
        try {
            dialog.show();
        } catch (Exception e1) {

        }
    }

    /**
     * Jumps to a floor, capped at the root's reply count: with 40 replies, a request for 55
     * becomes 40. The floor is included and the order is ascending. Later refreshes load from the
     * start, because refreshNewData treats SORTING_JUMP like SORTING_NEW.
     */
    public void doJumpAction(int flr) {
        sortingType = SORTING_JUMP;
        flr = (mRootForum!=null && flr > mRootForum.res.rply) ? mRootForum.res.rply : flr;
        doServerRequest(mRootId, flr, 1, 0, null);

        reportAmp("Jump");
    }

    /**
     * Loads in descending order, passing floor -1 as an inclusive start. It marks the mode so that
     * load-more also continues descending.
     */
    public void doShowDescOrderAction() {
        sortingType = SORTING_OLD;
        doServerRequest(mRootId, -1, 1, 1, null);

        reportAmp("Reverse");
    }

    /**
     * Loads from the start in ascending order, including floor 0, and resets the mode to
     * SORTING_NEW. A refresh after a jump comes through here.
     */
    public void doShowAscOrderAction() {
        sortingType = SORTING_NEW;
        doServerRequest(mRootId, 0, 1, 0, null);
        reportAmp("Normal");
    }

    /**
     * Limits the list to the thread author by passing the root's rootuid. Before the root has
     * loaded that uid is null, so the request then carries a null uid.
     */
    public void doShowOwnerAction() {
        sortingType = SORTING_OWNER_ONLY;
        String rootOwnerUid = null;
        if (mRootForum != null) {
            rootOwnerUid = mRootForum.res.rootuid;
        }
        doServerRequest(mRootId, 0, 1, 0, rootOwnerUid);
        reportAmp("Poster Only");
    }

    /**
     * Moves the list back to its first row, both by selection and by resetting the view's scroll
     * offset.
     */
    public void doResetListView() {
        if (mPullRefreshListView != null) {
            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(0);
            ((ListView) mPullRefreshListView.getRefreshableView()).scrollTo(0, 0);
        }
    }

    /**
     * Shows the shared progress dialog unless it is already added and hidden.
     */
    public void showProgress() {
        if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
            progressDlg.showDialog(getFragmentManager());
        }
    }

    /**
     * Fetches a thread page on the io scheduler and delivers it on the main thread; the
     * subscription joins the fragment's CompositeSubscription. The subscriber is fixed when the
     * call is made. loadMoreData sets mIsLoadingMore just before calling, so any call made while a
     * load-more is still pending is also handled as a load-more.
     */
    private void doServerRequest(String rid, int flr, int incl, int desc, String uid) {
        final String sortParam;
        if (desc == SORT_ASC) {
            sortParam = "asc";
        } else {
            sortParam = "desc";
        }

        getSubscriptions().add(ApiClient.getInstance().apiService().getForumDetail(rid, flr, incl, sortParam, uid)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mIsLoadingMore ? loadMoreSub() : refreshNewSub()));
    }

    /**
     * Reply count of the root, or 0 before the first page has loaded.
     */
    public int getTotalFlr() {
        return (mRootForum != null) ? mRootForum.res.rply : 0;
    }

    /**
     * Sends a Post Action event with the chosen listing type. Nothing is sent before the root has
     * loaded.
     */
    private void reportAmp(String type) {
        if (mRootForum != null) {
            Map<String, Object> mapAmp = new HashMap<>();
            mapAmp.put("Room", mRootForum._id);
            mapAmp.put("Title", mRootForum.res.ttl);
            mapAmp.put("Type", type);
            AnalyticsTracker.getInstance().trackEvent("Post Action", mapAmp);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
        mAdapter.notifyDataSetChanged();
        m_start_time = System.currentTimeMillis();
    }

    /**
     * Reports the time since the last onResume as the event value, cast to int. For example,
     * resuming at 10000 and pausing at 25500 reports 15500.
     */
    @Override
    public void onPause() {
        super.onPause();

        m_end_time = System.currentTimeMillis();
        long total = m_end_time - m_start_time;
        Map<String, String> map = new HashMap<>();
        map.put("Post_name", mTitle);
        MobclickAgent.onEventValue(getActivity(), "View Post", map, (int) total);
    }

    /**
     * Releases the recorder, the presenter and the post-clip player when the fragment goes away,
     * stopping a recording in progress first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HtmlViewBuilder.getInstance().clearCache();

        if (mPresenter.isAudioRecording()) {
            mPresenter.stopAudioRecord();
        }
        mPresenter.onDestroy();

        if (player != null) {
            stopForumRecordPlay();
            player.onDestroy();
        }
    }

    /**
     * The first refresh starts at the intent's floor, passing 1 as incl and using ascending order.
     * Later pulls reload the current listing mode through refreshNewData.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (firstTime) {
            firstTime = false;
            doServerRequest(mRootId, mFlr, SORT_DESC, SORT_ASC, null);
        } else {
            refreshNewData();
        }
    }

    /**
     * Repeats the request of the current mode from its start. A mode outside the four constants
     * sends nothing.
     */
    private void refreshNewData() {
        switch (sortingType) {
            case SORTING_NEW:
            case SORTING_JUMP:
                doShowAscOrderAction();
                break;
            case SORTING_OLD:
                doShowDescOrderAction();
                break;
            case SORTING_OWNER_ONLY:
                doShowOwnerAction();
                break;
        }
    }


    /**
     * Attaches the picked photo path, shows its thumbnail on the camera button and brings the
     * keyboard back after 500 ms. An empty path keeps the current thumbnail.
     */
    public void updateThumb(String pic) {
        mImgPath = pic;
        if (!TextUtils.isEmpty(mImgPath)) {
            ImageLoader.getInstance().displayImage("file://" + mImgPath, cameraIcon);
        }
        ViewUtils.showSoftInputDelayed(replyContentEt, 500);
    }

    /**
     * Requests the page after the last row, using that row's floor with EXCLUSIVE so the floor is
     * not returned again, in the order and filter of the current mode. With an empty list nothing
     * happens. With a null last item, only the pull indicator is cleared after 300 ms and
     * mIsLoadingMore stays unset.
     */
    private void loadMoreData() {
        int count = mAdapter.getCount();
        if (count > 0) {
            final ForumDetailSets.SingleForum lastForum = (ForumDetailSets.SingleForum) mAdapter.getItem(count - 1);
            if (lastForum == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }, 300);
            } else {
                int flr = lastForum.res.flr;
                mIsLoadingMore = true;
                switch (sortingType) {
                    case SORTING_NEW:
                    case SORTING_JUMP:
                        doServerRequest(mRootId, flr, EXCLUSIVE, SORT_ASC, null);
                        break;
                    case SORTING_OLD:
                        doServerRequest(mRootId, flr, EXCLUSIVE, SORT_DESC, null);
                        break;
                    case SORTING_OWNER_ONLY:
                        String rootOwnerUid = null;
                        if (mRootForum != null) {
                            rootOwnerUid = mRootForum.res.rootuid;
                        }
                        doServerRequest(mRootId, flr, EXCLUSIVE, SORT_ASC, rootOwnerUid);
                        break;
                }

            }
        }
    }

    private int mCurrentId;

    /**
     * Listens on the app-wide RxBus for SourceEvent and reacts only to the login case; errors from
     * the stream are ignored. The subscription lives in the fragment's CompositeSubscription.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onEvent((SourceEvent) o);
                    }

                    public void onEvent(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            // login succeeded
                            case 4097:
                                onLoginSucceed();
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onEventError((Throwable) o);
                    }

                    public void onEventError(Throwable throwable) {

                    }
                }));
    }

    /**
     * Reopens the reply panel aimed at the thread, but only when the last click handled by
     * mOnClickListener was the reply button.
     */
    public void onLoginSucceed() {
        if (mCurrentId == R.id.reply_root_tv) {
            String rootNick = null;
            if (mAdapter != null && mAdapter.getRootPart() != null) {
                rootNick = mAdapter.getRootPart().res.nick;
            }
            invokeRplyLogic(null, null, rootNick);
        }
    }

    /**
     * Clears the adapter's rows and closes the copy popup, whose anchor view is going away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter.clearAll();
        }
        if (copyPop != null && copyPop.isShowing()) {
            copyPop.dismiss();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Asks before deleting a post or a reply. Confirming logs the type, shows the progress dialog
     * and starts the request, and this dialog stays open until the request succeeds or fails.
     */
    public void showDeleteConfirmDlg(final String _id, int resId, final View view, final boolean isRoot) {
        if (isAdded()) {
            final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            dialog.getWindow().getAttributes();
            dialog.setContentView(R.layout.delete_baby_dialog_layout);
            final TextView tips = (TextView) dialog.findViewById(R.id.alert_text);
            tips.setText(resId);
            int width = SystemUtils.getScreenWidth() * 9 / 10;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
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
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Type", isRoot ? "Post" : "Reply");
                    MobclickAgent.onEvent(AppContext.getContext(), "Delete Topic/Reply", map);
                    if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                        progressDlg.showDialog(getFragmentManager());
                    }
                    requestDeletePost(_id, dialog, view);
                }
            });
            try {
                dialog.show();
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Deletes on the io scheduler and updates the list on the main thread; on success the adapter
     * removes the row for the given view. Success and failure both close the progress dialog and
     * the confirm dialog. On success the finally block does this even when deleteAction throws.
     */
    private void requestDeletePost(final String id, final Dialog dialog, final View view) {
        getSubscriptions().add(ApiClient.getInstance().apiService().deleteForumPost(id)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleDeleteSuccess((Void) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            SystemMsgService.showResource(R.string.forum_reply_delete_failed);
                        }
                        if (progressDlg != null) {
                            progressDlg.dismissAllowingStateLoss();
                        }
                        dialog.dismiss();
                    }

                    public void handleDeleteSuccess(Void aVoid) {
                        try {
                            if (mAdapter != null) {
                                mAdapter.deleteAction(view);
                            }
                        } catch (Exception e) {
                            return;
                        } finally {
                            if (progressDlg != null) {
                                progressDlg.dismissAllowingStateLoss();
                            }
                            dialog.dismiss();
                        }
                    }
                }));
    }

    /**
     * Asks whether to drop the draft. Confirming cancels playback and the recording, clears the
     * text and the photo, resets the record controls and finishes the host activity with a
     * slide-out transition.
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.update_dialog);
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView cancel = (TextView) dialog.findViewById(R.id.alert_text);
        cancel.setText("是否放弃回复?");
        ((TextView) dialog.findViewById(R.id.cancel)).setText("取消");
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.confirm)).setText("确认");
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mPresenter.isAudioRecordPlaying()) {
                    mPresenter.cancelAudioRecordPlay();
                }
                dismissReply();
                redDotIv.setVisibility(View.GONE);
                mRoundCornerProgressBar.setProgress(0);
                retryRecordTv.setVisibility(View.GONE);
                recordContainer.setVisibility(View.GONE);
                mPresenter.cancelAudioRecord();
                replyContentEt.setText("");
                mImgPath = null;
                cameraIcon.setImageResource(R.drawable.icon_camera);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        });
        try {
            dialog.show();
        } catch (Exception e1) {

        }
    }


    /**
     * Icon views of the post clip last started, shared by the click handler and the player
     * callbacks set in onCreate. One SimpleMediaPlayer serves all post clips.
     */
    private ImageView prevStatusIv;
    private ImageView prevSoundIv;
    private SimpleMediaPlayer player = new SimpleMediaPlayer();
    /**
     * deletePicture sets an empty path, so the next camera tap opens the photo picker again.
     * changePicture opens the picker directly.
     */
    private ModifyPictureCallback mModifyPictureCallback = new ModifyPictureCallback() {
        @Override
        public void deletePicture() {
            mImgPath = "";
            cameraIcon.setImageResource(R.drawable.icon_camera);
        }

        @Override
        public void changePicture() {
            FragmentManager fm = getFragmentManager();
            PhotoDialogFragment fragment = PhotoDialogFragment.findOrCreateFragment(fm);
            fragment.show(fm);
        }
    };


    /**
     * After a successful reply, the panel slides away and loadMoreData fetches the rows after the
     * last floor shown.
     */
    private ForumDetailActivity.OnReplyInterface replyInterface = new ForumDetailActivity.OnReplyInterface() {

        @Override
        public void onReplySuccess(Object response) {
            if (isAdded()) {
                SystemMsgService.show("回复成功");
            }
            if (isReplayShowing)
                hideReplyWithAnimation();
            loadMoreData();

        }

        @Override
        public void onReplyFailed() {
        }
    };

    /**
     * Callbacks from ForumReplyPresenter. They move the record controls between the idle,
     * recording, recorded and playing states, start and stop the Handler progress loop, and reset
     * the draft after a reply is sent.
     */
    private ForumReplyView mForumReplyView = new ForumReplyView() {
        @Override
        public void showProgress() {
            // Rebinds progressDlg to the child fragment manager when a dialog already exists, then
            // shows it. Any exception is logged rather than thrown.
            try {
                if (progressDlg != null) {
                    progressDlg = ProgressDialogFragment.getInstance(getChildFragmentManager());
                }
                if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                    progressDlg.showDialog(getChildFragmentManager());
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        @Override
        public void dismissProgress() {
            if (progressDlg != null) {
                try {
                    progressDlg.dismissAllowingStateLoss();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }

        @Override
        public CompositeSubscription getSubscriptions() {
            return ForumDetailFragment.this.getSubscriptions();
        }

        @Override
        public void onAudioPlayStart() {
            mRecordStatus.setImageResource(R.drawable.recording_stop);
            clickToRecordTv.setText(R.string.audio_record_playing);
            // Playing the recorded reply stops any post clip first, so only one sound plays at a
            // time.
            stopForumRecordPlay();
            startSoundEffect();
        }

        @Override
        public void onAudioRecordPlayStart() {
            startSoundEffect();
        }

        @Override
        public void onUpdateAudioRecordProgress() {

        }

        @Override
        public void onAudioPlayError() {

            mRecordStatus.setImageResource(R.drawable.recording_play);
            clickToRecordTv.setText(R.string.audio_record_play);
            equalizer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onShowDeleteAudioDialog() {
            if (isAdded()) {
                showDeleteAudioConfirmDlg();
            }
        }

        // Clears the host activity's picture path and the fragment's draft text and photo, and
        // cancels the kept recording. It then toggles the record container and re-enables the post
        // button that replyWithContent disabled.
        @Override
        public void onReplySuccess(Object response) {
            if (progressDlg != null) {
                progressDlg.dismissAllowingStateLoss();
            }
            ((ForumDetailActivity)getActivity()).mPicturePath=null;
            if (replyInterface != null) {
                replyInterface.onReplySuccess(response);
            }
            mPresenter.cancelAudioRecord();
            onShowAudioRecordView();

            mImgPath = null;
            mContent = null;
            replyContentEt.setText("");
            cameraIcon.setImageResource(R.drawable.icon_camera);
            mPoster.setEnabled(true);
        }

        @Override
        public void onReplyFailed() {
            if (progressDlg != null) {
                progressDlg.dismissAllowingStateLoss();
            }
            mPoster.setEnabled(true);
        }

        @Override
        public void onAudioRecordCancel() {

            // The reset is posted to the text view's queue, so it runs on the UI thread. It stops
            // the progress loop, re-enables the controls, and puts the status icon, the equalizer
            // and the bar back to their start state.
            if (clickToRecordTv != null) {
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
                        Message message = mHandler.obtainMessage(MSG_RESET_PROGRESS);
                        mHandler.sendMessage(message);
                    }
                });
            }

        }

        // Locks the record, retry, camera, text and post controls while recording, stops any post
        // clip, and starts the 200 ms progress loop in mHandler.
        @Override
        public void onAudioRecordStart() {
            clickToRecordTv.setText(R.string.audio_recording);
            enableBtns(false);
            stopForumRecordPlay();
            equalizer.setVisibility(View.INVISIBLE);
            stopSoundEffect();
            mRecordStatus.setImageResource(R.drawable.indicator_recording);
            recordTimeTv.setText("0\"");

            Message message = mHandler.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandler.sendMessageDelayed(message, REFRESH_INTERVAL);
        }


        @Override
        public void onAudioRecording() {

        }

        // Ends the progress loop, re-enables the controls, shows the retry button and the red dot,
        // and fills the bar to MAX.
        @Override
        public void onAudioRecordEnd() {
            mHandler.removeMessages(MSG_REFRESH_PROGRESS);
            clickToRecordTv.setText(R.string.audio_record_play);
            retryRecordTv.setVisibility(View.VISIBLE);

            redDotIv.setVisibility(View.VISIBLE);
            enableBtns(true);
            mRecordStatus.setImageResource(R.drawable.recording_play);
            equalizer.setVisibility(View.VISIBLE);
            stopSoundEffect();
            mRoundCornerProgressBar.setProgress(MAX);
        }

        @Override
        public void onAudioPlayComplete() {
            mRecordStatus.setImageResource(R.drawable.recording_play);
            clickToRecordTv.setText(R.string.audio_record_play);
            stopSoundEffect();
        }

        @Override
        public void onAudioRecordPlayStop() {
            clickToRecordTv.setText(R.string.audio_record_play);
            mRecordStatus.setImageResource(R.drawable.recording_play);
            equalizer.setVisibility(View.VISIBLE);
            stopSoundEffect();
        }

        // Toggles visibility rather than setting it, so each call flips the record container.
        @Override
        public void onShowAudioRecordView() {
            toggleRecordContainer();
        }
    };

}
