/*
 * Shows a swipeable pager of vocabulary flash cards whose playback, loading and server reporting
 * are handled by a FlashCardPresenter, which reports back through the view callbacks here, such as
 * updateVPData, enableButton and onSubCourseReportSucceed. The intent extra "from_practise" picks
 * one of two modes. Practise mode turns off swiping, hides the channel menu and bottom bar, and
 * shows a next/done button; on the last card that button sends a completion request. Browse mode
 * lets the user open a channel picker fragment on the back stack and pick which cards the
 * presenter loads. A progress dialog is shown through ProgressHandler when loading starts and
 * dismissed on any network response or error, and each page selection adds to a read count that
 * onStop reports and resets.
 */
package com.alvetro.niuwa.module.flashcard.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.CustomViewPager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.FlashCardChannelData;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.flashcard.FlashCardInterface;
import com.alvetro.niuwa.module.flashcard.adapter.FlashCardAdapter;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardChannelFragment;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardFragment;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardPresenter;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardView;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Acts as the presenter's view, the channel picker's listener and the exit dialog's callback, so
 * most public methods here are entered from those collaborators rather than from the layout.
 */
public class FlashCardActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener, OnCourseExitFragment.OnExitCallback, FlashCardInterface, FlashCardView, IChannelActionListener {

    private static final String TAG = FlashCardActivity.class.getSimpleName();

    public static final String KEY_LEVEL = "LEVEL";
    public static final String KEY_INDEX = "index";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CHANNEL_DATA = "data";
    public static final String KEY_CHANNEL_TTL = "title";
    public static final String KEY_CHANNEL_BG_COLOR = "color";

    /**
     * Message codes understood only by ProgressHandler.dispatchMessage.
     */
    private static final int MSG_SHOW_PROGRESS_DLG = 0x1000;
    private static final int MSG_DISMISS_PROGRESS_DLG = 0x1001;

    /**
     * Pages kept alive on each side of the current one; scaleItem can only find cards whose
     * fragments are still held by the FragmentManager.
     */
    private static final int OFF_SCREEN_LIMIT = 4;

    private TextView mShowListTip;
    private TextView mChannelTitle;
    private FlashCardChannelFragment mFlashCardChannelFragment;
    /**
     * Channel picker level and clicked index, written by setElements and popoutChannelFragments
     * and handed to the picker in gotoChannelSelect.
     */
    private int mLevel = 0;
    private int mIndex;

    /**
     * Stays empty until the channel request succeeds, so a picker opened earlier receives an empty
     * list until handleChannelData refreshes it.
     */
    private ArrayList<FlashCardChannelData.DataPart> mFlashCardChnData = new ArrayList<FlashCardChannelData.DataPart>();

    private FlashCardPresenter mPresenter;
    private boolean hasClickListTip;

    /**
     * Incremented on every onPageSelected, including the direct call from updateVPData, and
     * cleared after each onStop report.
     */
    private int mReadCardCount;

    private View mRoot;

    private SubCourseTicket mTaskTicket;

    private FlashCardActivity.ProgressHandler mHandler;

    private ProgressDialogFragment mProgressDialog;

    /**
     * Plain main-thread handler used only to delay the finish animation dialog.
     */
    private Handler mHlder = new Handler();

    private View progressBar;
    /**
     * Starts true outside practise mode, so onExit closes at once there; in practise mode it
     * becomes true only after the completion report succeeds.
     */
    private boolean mIsCourseFinished;
    private TextView mCardMark;
    /**
     * Shared by both pulse animations; each new pulse replaces the previous instance.
     */
    private ScaleAnimation mScaleAnimation;

    private View mMenu;
    private ImageView mNextBtn;
    private ImageView mNextBtnBg;

    /**
     * Presenter callback; scales the card that shows the item at this position.
     */
    @Override
    public void onDoScaleAnimation(int position) {
        scaleItem(position);
    }

    /**
     * Pulses the button once from 1.0 to 1.3 and back (200 ms out, then 200 ms back via one
     * reversed repeat). When it ends, it reveals the background view and starts the endless pulse,
     * posted so the new animation starts after the end callback returns.
     */
    private void doScaleAnimation(View btn) {
        mScaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        mScaleAnimation.setDuration(200);
        mScaleAnimation.setRepeatCount(1);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNextBtnBg.post(new Runnable() {
                    @Override
                    public void run() {
                        mNextBtnBg.setVisibility(View.VISIBLE);
                        doScaleBtnBg(mNextBtnBg);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn.startAnimation(mScaleAnimation);
    }

    /**
     * Endless 1000 ms in and out pulse on the button background. Because the repeat count is
     * INFINITE, onAnimationEnd fires only if the animation is stopped, and then it restarts the
     * pulse.
     */
    private void doScaleBtnBg(View btn) {
        mScaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        mScaleAnimation.setDuration(1000);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                doScaleBtnBg(mNextBtnBg);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn.startAnimation(mScaleAnimation);
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Called by the pager, and directly from updateVPData. The 500 ms delay re-enables the
     * controls that the prev/next clicks disabled and plays the newly shown card. The label is
     * one-based: position 2 of 10 cards shows "3/10".
     */
    @Override
    public void onPageSelected(final int position) {
        mReadCardCount++;
        mVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableAllBtn(true);
                mPresenter.play(position, true);
            }
        }, 500);
        // The cast below assumes the adapter returns only FlashCardFragment pages.
        mCardMark.setText((position + 1) + "/" + mFcAdapter.getCount());
        curPos = position;
        Fragment fragment = mFcAdapter.getItem(position);
        String color = ((FlashCardFragment) fragment).getColor();
        if (!TextUtils.isEmpty(color)) {

        }
        // With 10 cards, position 9 is the last one, so in practise mode the button becomes the
        // done image and starts pulsing; any other position restores the next image.
        if (isFromPractise && position == (mFcAdapter.getCount() - 1)) {
            mNextBtn.setImageResource(R.drawable.course_done_btn);
            doScaleAnimation(mNextBtn);
        } else {
            mNextBtn.setImageResource(R.drawable.course_next_btn);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Prev/next disable all audio controls until onPageSelected's delayed runnable turns them back
     * on, which blocks repeated taps during the page change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_top_back_btn:
                onBackPressed();
                break;

            case R.id.audio_play_btn:
                mPresenter.play();
                break;

            case R.id.audio_pre_btn:
                enableAllBtn(false);
                mPresenter.playPrev();
                break;

            case R.id.audio_next_btn:
                enableAllBtn(false);
                mPresenter.playNext(true);
                break;

            case R.id.next_btn:
                // Drops taps that ClickManager treats as too fast, so a double tap cannot skip a
                // card or send two requests.
                if (mClickManager.isFastClick()) {
                    return;
                }
                // On the last card the button stays disabled while the completion request is
                // pending; onSubCourseReportFailed enables it again.
                if (curPos == mFcAdapter.getCount() - 1) {
                    mNextBtn.setEnabled(false);
                    sendSubCourseCompleteRequest();
                } else {
                    mPresenter.playNext(false);
                }
                break;

        }
    }

    private View bottomBar;

    private ClickManager mClickManager = new ClickManager();

    /**
     * Taken from the "rid" extra, then replaced by the ticket's resource id when a ticket is
     * present.
     */
    String mRid;

    /**
     * Mode flag read from the "from_practise" extra; initUI and several handlers branch on it.
     */
    boolean isFromPractise;

    private CustomViewPager mVp;
    private FlashCardAdapter mFcAdapter;

    /**
     * Lets the presenter move the pager; does nothing if the pager has not been built yet.
     */
    @Override
    public void changeVPView(int index) {
        if (mVp != null) {
            mVp.setCurrentItem(index);
        }
    }

    /**
     * Replaces the cards and returns to the first one. onPageSelected(0) is called directly
     * because setCurrentItem to the current item fires no page-change callback. The temporary
     * "0/N" label is therefore overwritten at once with "1/N".
     */
    @Override
    public void updateVPData(ArrayList<FlashCardModel> mPlayList) {
        mFcAdapter.updateData(mPlayList);
        mFcAdapter.notifyDataSetChanged();
        mVp.setCurrentItem(0);
        mCardMark.setText("0/" + mFcAdapter.getCount());
        onPageSelected(0);
    }

    /**
     * Dismissal goes through ProgressHandler, the same path that showed the dialog.
     */
    @Override
    public void onNetworkResponse() {
        mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DLG);
    }

    @Override
    public void onNetworkError() {
        mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DLG);
    }

    /**
     * Same effect as enableAllBtn, exposed for the presenter.
     */
    @Override
    public void enableButton(boolean enable) {
        findViewById(R.id.audio_play_btn).setEnabled(enable);
        findViewById(R.id.audio_pre_btn).setEnabled(enable);
        findViewById(R.id.audio_next_btn).setEnabled(enable);
    }

    /**
     * Posts the unit event code 4116 on the bus so other screens can react to the aborted
     * sub-course.
     */
    private void cancelSubCourse() {
        RxBus.getInstance().post(new UnitEvent(4116));
    }

    /**
     * Marks the course finished so the later back press closes without a confirmation. After 400
     * ms it shows the finish dialog. When that dialog closes, it goes back, which closes the
     * screen when the back stack is empty, and posts event 4114 carrying the unit data and
     * sub-task id.
     */
    @Override
    public void onSubCourseReportSucceed(final UnitDataTemplate unitDataTemplate, final String subTaskId) {
        mIsCourseFinished = true;
        mHlder.postDelayed(new Runnable() {

            @Override
            public void run() {
                mHlder.removeCallbacks(this);
                CourseFinishAnimDlg finishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
                finishAnimDlg.show(getSupportFragmentManager());
                finishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        hasSendRequest = false;
                        onBackPressed();
                        RxBus.getInstance().post(new UnitEvent(4114, unitDataTemplate, subTaskId));
                    }
                });
            }
        }, 400);
    }

    /**
     * Re-enables the next button and posts the cancel event. With no back-stack entry, the back
     * press reaches onExit, and since the course is still unfinished in practise mode the exit
     * confirmation is shown.
     */
    @Override
    public void onSubCourseReportFailed() {
        if (mNextBtn != null) {
            mNextBtn.setEnabled(true);
        }
        cancelSubCourse();
        hasSendRequest = false;
        onBackPressed();
    }

    @Override
    public void onShowLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismissLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFlashCardPlayComplete(int index) {

    }

    @Override
    public void onPrepared() {
        AnalyticsTracker.getInstance().trackEvent("Vocab");

    }

    @Override
    public boolean isChannelShowing() {
        return isChannelFragmetnShowing();
    }

    @Override
    public void onUpdateSpeakCardModelTemplete(SpeakCardModelTemplete templete) {
    }

    /**
     * Matches the fragment by picture URL, not by position, so every held card fragment whose URL
     * equals the model's pic is scaled. It does nothing if the position has no model.
     */
    private void scaleItem(int position) {
        FlashCardModel model = mFcAdapter.getDataModel(position);
        if (model != null) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> lists = fm.getFragments();
            for (Fragment fragment : lists) {
                if (fragment != null && fragment instanceof FlashCardFragment) {
                    String url = ((FlashCardFragment) fragment).getPicUrl();
                    if (url != null && url.equals(model.pic)) {
                        ((FlashCardFragment) fragment).doScale();
                    }
                }
            }
        }
    }

    @Override
    public void clickFlashCardItemToPlay() {
        mPresenter.play();
    }

    /**
     * The handler and dialog are created first because the progress message is sent before any
     * network call. The extras are read before initUI because the layout branches on
     * isFromPractise. initUI runs before the presenter is created, so the views and adapter exist
     * when presenter callbacks such as updateVPData arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new FlashCardActivity.ProgressHandler(this);
        mProgressDialog = ProgressDialogFragment.getInstance(getSupportFragmentManager());

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_DLG);
            mRid = intent.getStringExtra("rid");
            isFromPractise = intent.getBooleanExtra("from_practise", false);
            mIsCourseFinished = !isFromPractise;
            mTaskTicket = intent.getParcelableExtra("PARAM_COURSE_TICKET");
            if (mTaskTicket != null) {
                mRid = mTaskTicket.getResourceId();
            }
            initUI();
            if (!isFromPractise) {
                AnalyticsTracker.getInstance().trackEvent("Vocab View");
            }

            mPresenter = new FlashCardPresenter(this, this);
            mPresenter.setRid(mRid);
            mPresenter.registerMediaPlayService();
            requestFlashCardChannel();
        }
    }

    /**
     * Fetches the channel list on the IO scheduler and handles it on the main thread. onError is
     * empty, so after a failure the channel list stays as it was.
     */
    private void requestFlashCardChannel() {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().getFlashCardChannelData()
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                handleChannelData((FlashCardChannelData) o);
                            }

                            // Copies the response list and, if the picker fragment is already
                            // attached under its tag, pushes the new list into it.
                            public void handleChannelData(FlashCardChannelData data) {
                                if (data != null) {
                                    mFlashCardChnData = new ArrayList<>(data.data);
                                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(FlashCardChannelFragment.FRAGMENT_TAG);
                                    if (fragment instanceof  FlashCardChannelFragment) {
                                        ((FlashCardChannelFragment)fragment).refreshList(mFlashCardChnData);
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * Enables or disables the three audio controls together.
     */
    private void enableAllBtn(boolean b) {
        findViewById(R.id.audio_play_btn).setEnabled(b);
        findViewById(R.id.audio_pre_btn).setEnabled(b);
        findViewById(R.id.audio_next_btn).setEnabled(b);
    }

    /**
     * Shows or hides views by mode: practise shows the counter and next button and hides the
     * bottom bar, channel title and menu, while browse does the reverse. The page listener is set
     * after setCurrentItem(0), so this initial selection fires no callback.
     */
    private void initUI() {
        setContentView(R.layout.activity_flashcard_layout);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        mRoot = findViewById(R.id.root);
        mCardMark = (TextView) findViewById(R.id.bottom_mark);
        mCardMark.setVisibility(isFromPractise ? View.VISIBLE : View.GONE);
        mNextBtn = (ImageView) findViewById(R.id.next_btn);
        mNextBtn.setVisibility(isFromPractise ? View.VISIBLE : View.INVISIBLE);
        mNextBtn.setOnClickListener(this);
        mNextBtnBg = (ImageView) findViewById(R.id.btn_bg);
        findViewById(R.id.audio_play_btn).setOnClickListener(this);
        findViewById(R.id.audio_pre_btn).setOnClickListener(this);
        findViewById(R.id.audio_next_btn).setOnClickListener(this);
        ImageButton ib = (ImageButton) findViewById(R.id.audio_top_back_btn);
        if (isFromPractise) {
            ib.setBackgroundResource(R.drawable.nav_icon_close);
        }
        ib.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        mChannelTitle = (TextView) findViewById(R.id.channel_title);
        mMenu = findViewById(R.id.nav_menu);
        mChannelTitle.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        mMenu.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        if (!isFromPractise) {
            mChannelTitle.setText(R.string.flash_card_all_title);
        }
        ClickManager.bindOnClick(mMenu, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                setHasClickedListTip();
                gotoChannelSelect();
            }
        });
        mVp = (CustomViewPager) findViewById(R.id.flash_card_vp);
        // In practise mode swiping is off, so only the next button advances cards.
        mVp.setPagingEnabled(!isFromPractise);
        mVp.setOffscreenPageLimit(OFF_SCREEN_LIMIT);
        mVp.setCurrentItem(Integer.MAX_VALUE);
        mFcAdapter = new FlashCardAdapter(getSupportFragmentManager());
        mFcAdapter.setNeedBottomBarPlaceHolder(true);
        mFcAdapter.setBgColorId(R.color.flashcard_color);
        mVp.setAdapter(mFcAdapter);
        mVp.setCurrentItem(0);
        mVp.setOnPageChangeListener(this);
        mShowListTip = (TextView) findViewById(R.id.show_list_tip);
        mShowListTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHasClickedListTip();
            }
        });
        // The list tip is shown in browse mode until the stored flag records that it was tapped.
        if (!isFromPractise) {
            hasClickListTip = PrefsUtils.getBoolean("FLASH_CARD_LIST_TIPS_CLICK_FLAG", false);
            mShowListTip.setVisibility(hasClickListTip ? View.GONE : View.VISIBLE);
        } else {
            mShowListTip.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only once per flag. The flag is saved asynchronously, so the tip stays hidden on later
     * visits once either the tip or the menu has been tapped.
     */
    private void setHasClickedListTip() {
        if (!hasClickListTip) {
            hasClickListTip = true;
            PrefsUtils.putBooleanAsync("FLASH_CARD_LIST_TIPS_CLICK_FLAG", true);
            mShowListTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a back-stack entry, back hides the channel picker (or one of its sub-levels) instead of
     * leaving. With none, it goes to onExit. Any exception thrown while doing so is swallowed.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        try {
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                popoutChannelFragments(fm, false, false);
            } else {
                onExit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the read count to the presenter.
     */
    private void reportServer(int count) {
        mPresenter.reportServer(count);
    }

    /**
     * Variant that passes root=true, so it only hides picker levels and never reaches onExit; the
     * parameter itself is not read.
     */
    public void onBackPressed(boolean root) {
        FragmentManager fm = getSupportFragmentManager();
        try {
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                popoutChannelFragments(fm, false, true);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Unfinished courses first show the exit confirmation fragment, whose confirmExit and cancel
     * callbacks are below; finished ones close at once.
     */
    public void onExit() {
        if (!mIsCourseFinished) {
            OnCourseExitFragment onCourseExitFragment = OnCourseExitFragment.findOrCreateFragment(getSupportFragmentManager());
            onCourseExitFragment.show(getSupportFragmentManager());
        } else {
            performExit();
        }
    }

    /**
     * Closes with the left/right slide transition.
     */
    private void performExit() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    // ----------------------------------------LIFE CYCLE-------------------------------------------------

    @Override
    protected void onStop() {
        // Reports page selections counted since the last stop, then starts counting again from
        // zero.
        super.onStop();
        reportServer(mReadCardCount);
        mReadCardCount = 0;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMediaPlayService in onCreate.
        super.onDestroy();
        mPresenter.unRegisterMediaPlayService();
    }

    @Override
    public void showChannel(Bundle bundle) {
    }

    @Override
    public void cancel() {
    }

    /**
     * In practise mode it logs where the user left the lesson before closing.
     */
    @Override
    public void confirmExit() {
        if (isFromPractise) {
            sendCourseTaskExitReport();
        }
        performExit();
    }

    /**
     * Shows only the text after the first newline of subChannel, so "Animals\nPets" becomes
     * "Pets", and hides the title when subChannel is empty. It then points the presenter at the
     * new channel id and has it reload.
     */
    public void changeChannel(String targetChannel, String channelName, String subChannel, int index, boolean needReload) {
        mChannelTitle.setVisibility(TextUtils.isEmpty(subChannel) ? View.GONE : View.VISIBLE);
        int i = subChannel.indexOf("\n");
        if (i != -1) {
            subChannel = subChannel.substring(i + 1);
        }
        mChannelTitle.setText(TextUtils.isEmpty(subChannel) ? "" : subChannel);
        mPresenter.setRid(targetChannel);
        mPresenter.doChannelSelectAction();
    }

    /**
     * Records the picked channel's index and level, then hides the picker with noAction=true so
     * that choice is not reset to defaults.
     */
    @Override
    public void onChnItemClicked(ChannelSelectInfo info) {
        if (info != null) {
            setElements(info.chnId, info.clickIndex, info.chnLevel);
            popoutChannelFragments(getSupportFragmentManager(), true, true);
        }
    }

    /**
     * Passes the current channel list, title, index and level to the picker so it reopens at the
     * last selection.
     */
    public void gotoChannelSelect() {
        Bundle data = new Bundle();
        data.putParcelableArrayList(KEY_CHANNEL_DATA, mFlashCardChnData);
        data.putString(KEY_CHANNEL_TTL, mChannelTitle.getText().toString());
        data.putInt(KEY_INDEX, mIndex);
        data.putInt(KEY_LEVEL, mLevel);
        onShowFlashCardChannel(data);
    }

    /**
     * On first use the picker is added and put on the back stack. Afterwards it is only refreshed
     * and shown, so no further entry is pushed. commitAllowingStateLoss avoids an exception if
     * this runs after the state is saved.
     */
    private void onShowFlashCardChannel(Bundle data) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        mFlashCardChannelFragment = FlashCardChannelFragment.findOrCreateFragment(fm);
        data.putParcelableArrayList(KEY_CHANNEL_DATA, mFlashCardChnData);
        if (mFlashCardChannelFragment.isAdded()) {
            mFlashCardChannelFragment.refreshUI(data);
            ft.show(mFlashCardChannelFragment);
        } else {
            mFlashCardChannelFragment.setArguments(data);
            ft.add(R.id.root, mFlashCardChannelFragment, FlashCardChannelFragment.FRAGMENT_TAG);
            ft.addToBackStack(FlashCardChannelFragment.FRAGMENT_TAG);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * True while the picker exists and is not hidden; hiding does not remove it.
     */
    public boolean isChannelFragmetnShowing() {
        return mFlashCardChannelFragment != null && !mFlashCardChannelFragment.isHidden();
    }

    public void onChangeChannel(String targetChannel, String channelName, String subChannel, int index, boolean needReload) {
        changeChannel(targetChannel, channelName, subChannel, index, needReload);
    }

    /**
     * Hides rather than pops, so the picker's back-stack entry remains and the count stays above
     * zero. For example, with a sub-channel open, the first back hides the child, sets level 1 and
     * returns. The second back finds no visible child, hides the picker and sets level 0. A third
     * back sees the picker already hidden and, since root is false, calls onExit.
     */
    public void popoutChannelFragments(FragmentManager fmManager, boolean noAction, boolean root) {
        int count = fmManager.getBackStackEntryCount();
        FragmentManager.BackStackEntry bsi = fmManager.getBackStackEntryAt(count - 1);
        if (bsi != null) {
            String fragmentTag = bsi.getName();
            Fragment fragment1 = fmManager.findFragmentByTag(fragmentTag);
            if (fragment1 instanceof FlashCardChannelFragment) {
                if (fragment1.isHidden() && !root) {
                    onExit();
                    return;
                }
                FragmentManager childFm = fragment1.getChildFragmentManager();
                int childCount = childFm.getBackStackEntryCount();
                boolean hasChildChannel = false;
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        FragmentManager.BackStackEntry childFmEntry = childFm.getBackStackEntryAt(i);
                        if (childFmEntry != null) {
                            fragmentTag = childFmEntry.getName();
                            Fragment childFrg = childFm.findFragmentByTag(fragmentTag);
                            if (childFrg.isAdded() && !childFrg.isHidden()) {
                                hasChildChannel = true;
                                childFm.beginTransaction().setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out).hide(childFrg).commitAllowingStateLoss();
                                if (!noAction) {
                                    setElements(null, 0, 1);
                                }
                            }
                        }
                    }
                }
                // When noAction is true, this falls through and hides the parent picker as well,
                // which is how a channel pick closes both levels at once.
                if (hasChildChannel && !noAction) {
                    return;
                }
            }
            fmManager.beginTransaction().setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_top).hide(fragment1).commitAllowingStateLoss();
            if (!noAction) {
                setElements(null, 0, 0);
            }
        }
    }

    /**
     * Stores the picker position read by gotoChannelSelect; chnId is not kept.
     */
    private void setElements(String chnId, int clickIndex, int level) {
        mIndex = clickIndex;
        mLevel = level;
    }

    /**
     * Sends nothing without a ticket. hasSendRequest is cleared again by the success dialog's
     * dismissal or by the failure callback.
     */
    public void sendSubCourseCompleteRequest() {
        if (mTaskTicket != null) {
            hasSendRequest = true;
            mPresenter.sendSubCourseCompleteRequest(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
        }
    }

    /**
     * Step is the one-based card the user reached, or 0 if they were on the last card. With 5
     * cards, curPos 2 gives 3 and curPos 4 gives 0.
     */
    public void sendCourseTaskExitReport() {
        if (mTaskTicket != null && mFcAdapter != null && mFcAdapter.getCount() > 0) {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ID", mTaskTicket.getTaskId());
            paramsMap.put("Position", mTaskTicket.getTaskPostion());
            paramsMap.put("Type", mTaskTicket.getTaskType());
            paramsMap.put("Step", curPos == mFcAdapter.getCount() - 1 ? 0 : curPos + 1);
            paramsMap.put("Time", "Null");
            AnalyticsTracker.getInstance().trackEvent("Sub Lesson Exit", paramsMap);
        }
    }

//---------------------------------------------------------Handler-----------------------------------------------------------//

    static class ProgressHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a destroyed activity alive; messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<FlashCardActivity> activityRef;

        public ProgressHandler(FlashCardActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Overrides dispatchMessage, so messages are handled here directly. Show applies when the
         * dialog is not yet added, or is added and not hidden.
         */
        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_SHOW_PROGRESS_DLG:
                        if (activityRef.get().mProgressDialog != null &&
                                (!activityRef.get().mProgressDialog.isAdded() || !activityRef.get().mProgressDialog.isHidden())) {
                            activityRef.get().mProgressDialog.showDialog(activityRef.get().getSupportFragmentManager());
                        }
                        break;

                    case MSG_DISMISS_PROGRESS_DLG:
                        if (activityRef.get().mProgressDialog != null) {
                            activityRef.get().mProgressDialog.dismissAllowingStateLoss();
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * True from sending the completion request until its outcome is handled.
     */
    private boolean hasSendRequest;
    /**
     * Last selected page index, used by the next button and the exit report.
     */
    int curPos;

    /**
     * Focus is requested only to adjust volume; focus changes are ignored.
     */
    @Override
    public void onAudioFocusChange(int i) {

    }

    /**
     * Volume keys request music-stream focus and then step the music stream volume with the system
     * UI, consuming the key so the default handling does not run. All other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager mAudioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
