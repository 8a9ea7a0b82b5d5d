/*
 * Shows a child's learning report: check-in streaks, counts of words, sentences, songs and phonics
 * learned, course progress bars and time spent, plus controls to change the displayed course
 * level. On creation it subscribes to bus events, binds views, applies age-dependent labels and
 * the avatar, then asks the presenter for data. The presenter answers through showData, which
 * stores the result in mData for later clicks and check-in refreshes. Level choices live in
 * lvMcIndex and lvPhIndex; each choice triggers a new request built from the parallel type arrays.
 * Event 4135 closes the screen, 4137 resets levels and reloads, and 4144 reloads only while the
 * day is not yet checked in.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;
import com.alvetro.niuwa.module.progress.ProgressActivity;
import com.alvetro.niuwa.module.registercard.RegisterFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class MCPhonicsReportActivity extends BaseMvpActivity<MCPhonicsReportPresenter, MCPhonicsReportUi> implements MCPhonicsReportUi {

    /**
     * Parallel to LV_MC_IDS: the request code at index i pairs with the label at the same index,
     * so both arrays must keep the same length and order.
     */
    private final static String[] LV_MC_TYPE = {"B1MC", "B2MC", "L1MC", "L2MC", "L3MC"};
    private final static String[] LV_MC_IDS = {"0-1岁", "1-2岁", "Level 1", "Level 2", "Level 3"};
    /**
     * Parallel to LV_PH_IDS in the same way, for example index 1 sends "L2PH" and shows "Level 2".
     */
    private final static String[] LV_PH_TYPE = {"L1PH", "L2PH", "L3PH"};
    private final static String[] LV_PH_IDS = {"Level 1", "Level 2", "Level 3"};
    @BindView(R.id.large_title)
    TextView largeTitle;
    @BindView(R.id.large_lv)
    TextView largeLv;
    @BindView(R.id.word_count)
    TextView wordCount;
    @BindView(R.id.sentence_count)
    TextView sentenceCount;
    @BindView(R.id.song_count_title)
    TextView songCountTitle;
    @BindView(R.id.song_count)
    TextView songCount;
    @BindView(R.id.sentence_txt)
    TextView sentenceTxt;
    @BindView(R.id.word_progress_title)
    TextView wordProgressTitle;
    @BindView(R.id.word_progress_text)
    TextView wordProgressText;
    @BindView(R.id.word_progress_container)
    ViewGroup wordProgressContainer;
    @BindView(R.id.word_txt)
    TextView wordTxt;
    @BindView(R.id.word_progress)
    View wordProgress;
    @BindView(R.id.word_star)
    ImageView wordStar;
    @BindView(R.id.sentence_progress_title)
    TextView sentenceProgressTitle;
    @BindView(R.id.sentence_star)
    ImageView sentenceStar;
    @BindView(R.id.sentence_progress_text)
    TextView sentenceProgressText;
    @BindView(R.id.sentence_progress)
    View sentenceProgress;
    @BindView(R.id.sentence_progress_container)
    ViewGroup sentenceProgressContainer;
    @BindView(R.id.top_bar_title)
    TextView topBarTitle;
    @BindView(R.id.check_in_red_dot)
    ImageView redDot;
    @BindView(R.id.report_count)
    LinearLayout reportCount;
    @BindView(R.id.baby_icon)
    CircleImageView babyIcon;
    @BindView(R.id.baby_name)
    TextView babyName;
    @BindView(R.id.baby_container)
    LinearLayout babyContainer;
    @BindView(R.id.watch_time)
    TextView watchTime;
    @BindView(R.id.listen_time)
    TextView listenTime;
    @BindView(R.id.play_time)
    TextView playTime;
    @BindView(R.id.read_time)
    TextView readTime;
    @BindView(R.id.phonics_star)
    ImageView phonicsStar;
    @BindView(R.id.phonics_report_title_pre)
    TextView phonicsReportTitle;
    @BindView(R.id.phonics_progress_title)
    TextView phProgressTitle;
    @BindView(R.id.phonics_count)
    TextView phonicsCount;
    @BindView(R.id.phonics_txt)
    TextView phonicsTxt;
    @BindView(R.id.phonics_progress_text)
    TextView phonicsProgressText;
    @BindView(R.id.phonics_progress_container)
    ViewGroup phonicsProgressContainer;
    @BindView(R.id.phonics_progress)
    View phonicsProgress;
    @BindView(R.id.ph_lv)
    TextView phLv;
    @BindView(R.id.continuous_days)
    TextView continuousDays;
    @BindView(R.id.total_days)
    TextView totalDays;
    @BindView(R.id.study_record)
    TextView studyRecord;
    @BindView(R.id.action_check_in)
    View actionCheckIn;
    @BindView(R.id.check_in_text)
    TextView checkInTxt;
    @BindView(R.id.mc_report_container)
    RelativeLayout mcReportContainer;
    @BindView(R.id.phonics_report_container)
    RelativeLayout phonicsReportContainer;
    @BindView(R.id.tools_title_txt)
    TextView toolsTitleTxt;
    @BindView(R.id.gift_icon)
    ImageView giftIcon;
    /**
     * Last report from the presenter, or null before the first answer; read by the detail clicks
     * and by refreshClockIn.
     */
    private LessonReportTemplate.DataBean mData;
    /**
     * Decides which of the two swapped count labels shows sentences and which shows songs; set in
     * showOnAge and read in showData.
     */
    private boolean currentHighAge;
    /**
     * Index into the MC arrays of the user's chosen level, or -1 when none is chosen, in which
     * case null is sent for that course.
     */
    private int lvMcIndex = -1;
    private int lvPhIndex = -1;

    @Override
    protected MCPhonicsReportPresenter createPresenter() {
        return new MCPhonicsReportPresenter();
    }

    @Override
    protected MCPhonicsReportUi getUi() {
        return this;
    }

    /**
     * The order matters: ButterKnife.bind needs the content view set, and initView needs bound
     * views and must set currentHighAge before showData can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventObserver();
        setContentView(R.layout.activity_mcphonics_report);
        ButterKnife.bind(this);
        initView();
        reportAmplitude();
        refresh();
    }

    /**
     * Builds the request from the current choices, mapping each index to its type code or to null
     * when it is still -1; for example lvMcIndex 3 and lvPhIndex -1 send "L2MC" and null.
     */
    private void chooseLv() {
        getPresenter().requestServer(lvMcIndex < 0 ? null : LV_MC_TYPE[lvMcIndex], lvPhIndex >= 0 ? LV_PH_TYPE[lvPhIndex] : null);
    }

    /**
     * Clears both level choices so the request carries two nulls.
     */
    private void refresh() {
        this.lvMcIndex = -1;
        this.lvPhIndex = -1;
        chooseLv();
    }

    /**
     * When no report has arrived yet or it has no check-in section, the data is also requested
     * again.
     */
    private void refreshClockIn() {
        // 今日尚未打卡时才重新请求数据
        if (null == mData || null == mData.clockin || !mData.clockin.isClockin()) {
            chooseLv();
        }
    }

    /**
     * The subscription is added to the base class's subscription list rather than kept in a field.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new Action1<SourceEvent>() {
            @Override
            public void call(SourceEvent sourceEvent) {
                handleEvent(sourceEvent);
            }

            public void handleEvent(SourceEvent loginEvent) {
                switch (loginEvent.eventType) {
                    case 4135:
                        finish();
                        break;
                    case 4137:
                        refresh();
                        break;
                    case 4144:
                        refreshClockIn();
                        break;
                    default:
                        break;
                }
            }
        }));
    }

    private void initView() {
        layout();
        showOnAge();
        showUserInfo();
    }

    /**
     * The two labels swap by age, and showData swaps the matching counts the same way, so each
     * label stays next to its own number.
     */
    private void showOnAge() {
        currentHighAge = UserInfoManager.getInstance().isBabyOlderThanTwo();
        if (currentHighAge) {
            sentenceTxt.setText(R.string.sentence_pattern);
            songCountTitle.setText(R.string.song);
        } else {
            sentenceTxt.setText(R.string.song);
            songCountTitle.setText(R.string.sentence_pattern);
        }
    }

    /**
     * Widens the count row beyond the available width by a sixth; integer division runs before the
     * multiply, so with a 1080 px screen and a 30 px gap, 1020 / 5 = 204 and 204 * 6 = 1224 px.
     */
    private void layout() {
        int width = SystemUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.side_gap) * 2;
        int widthAll = width / 5 * 6;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reportCount.getLayoutParams();
        layoutParams.width = widthAll;
        reportCount.setLayoutParams(layoutParams);
    }

    private void showUserInfo() {
        String curBabyAva = UserInfoManager.getInstance().getChosenBabyAvatar();
        ImageLoader.getInstance().displayImage(curBabyAva, babyIcon, ImageOptionsProvider.getInstance().getAvatarOptions());
        babyName.setText(UserInfoManager.getInstance().getChosenBabyNick());
    }

    private void reportAmplitude() {
        AnalyticsTracker.getInstance().trackEvent("Report View");
    }

    /**
     * Each section of the report is applied only when present; an absent section leaves its views
     * with whatever they showed before.
     */
    @Override
    public void showData(LessonReportTemplate.DataBean data) {
        mData = data;

        if (null != data.clockin) {
            LessonReportTemplate.DataBean.Clockin clockin = data.clockin;
            String continuousprogressStr = String.valueOf(clockin.continuousprogress);
            continuousDays.setText(continuousprogressStr);
            String totalProgressStr = String.valueOf(clockin.totalprogress);
            totalDays.setText(totalProgressStr);
            // Sends the two check-in totals as analytics user properties each time a report with
            // check-in data is shown.
            reportRegisterAmplitude(continuousprogressStr, totalProgressStr);
            checkInTxt.setText(clockin.isClockin() ? "今日已打卡" : "打卡学习");
            // After checking in, the button and gift icon switch to their grey and disabled images
            // and the label says the day is done.
            actionCheckIn.setBackgroundResource(clockin.isClockin() ? R.drawable.btn_round_grey_light_20 : R.drawable.btn_round_green_20);
            giftIcon.setImageResource(clockin.isClockin() ? R.drawable.icon_gift_disable : R.drawable.icon_gift);
            // The red dot's visibility follows the server's notif flag; goRegister hides it
            // locally when the user taps check-in.
            showRedDot(data.clockin.notif);
        }
        if (null != data.metric) {
            LessonReportTemplate.DataBean.MetricBean metric = data.metric;
            wordCount.setText(String.valueOf(metric.words));
            // Counts are swapped in step with the labels set by showOnAge.
            if (currentHighAge) {
                sentenceCount.setText(String.valueOf(metric.sentences));
                songCount.setText(String.valueOf(metric.songs));
            } else {
                sentenceCount.setText(String.valueOf(metric.songs));
                songCount.setText(String.valueOf(metric.sentences));
            }
            phonicsCount.setText(String.valueOf(metric.phonics));
        }

        if (null != data.mc) {
            LessonReportTemplate.DataBean.McBean mc = data.mc;
            wordProgressText.setText(String.format(getString(R.string.progress_text), mc.words, mc.allwords));
            setProgress(wordProgressTitle, wordProgressText, wordProgress, (float) mc.words / (float) mc.allwords);
            // The star appears only when the learned count equals the total.
            wordStar.setVisibility(mc.words == mc.allwords ? View.VISIBLE : View.GONE);

            String number = StringUtils.stripNonDigits(mc.lv);
            // Baby-level courses (B1 or B2) show songs as their second bar; other levels show
            // sentence patterns instead.
            if (LvTypeUtil.isBXMC(mc.lv)) {
                if (LvTypeUtil.isB1MC(mc.lv)) {
                    largeLv.setText(R.string.lv_b1mc);
                    largeTitle.setText(R.string.mc_b1_title);
                    // INVISIBLE rather than GONE keeps the word bar's space, so the layout does
                    // not shift between B1 and B2.
                    wordProgressContainer.setVisibility(View.INVISIBLE);
                } else {
                    largeLv.setText(R.string.lv_b2mc);
                    largeTitle.setText(R.string.mc_b2_title);
                    wordProgressContainer.setVisibility(View.VISIBLE);
                }
                sentenceProgressTitle.setText(R.string.song);
                sentenceProgressText.setText(String.format(getString(R.string.progress_text), mc.songs, mc.allsongs));
                setProgress(sentenceProgressTitle, sentenceProgressText, sentenceProgress, (float) mc.songs / (float) mc.allsongs);
                sentenceStar.setVisibility(mc.songs == mc.allsongs ? View.VISIBLE : View.GONE);
            } else {
                largeTitle.setText(R.string.mc_course);
                // The level label is rebuilt from the digits that StringUtils.stripNonDigits
                // leaves in mc.lv, so it lines up with the LV_MC_IDS labels used by indexOf.
                largeLv.setText("Level " + number);
                wordProgressContainer.setVisibility(View.VISIBLE);
                sentenceProgressTitle.setText(R.string.sentence_pattern);
                sentenceProgressText.setText(String.format(getString(R.string.progress_text), mc.sentences, mc.allsentences));
                setProgress(sentenceProgressTitle, sentenceProgressText, sentenceProgress, (float) mc.sentences / (float) mc.allsentences);
                sentenceStar.setVisibility(mc.sentences == mc.allsentences ? View.VISIBLE : View.GONE);
            }
        }

        if (null != data.ph) {
            LessonReportTemplate.DataBean.PhBean ph = data.ph;
            phonicsProgressText.setText(String.format(getString(R.string.progress_text), ph.phonics, ph.allphonics));
            setProgress(phProgressTitle, phonicsProgressText, phonicsProgress, (float) ph.phonics / (float) ph.allphonics);
            phonicsStar.setVisibility(ph.phonics == ph.allphonics ? View.VISIBLE : View.GONE);
            // Built the same way as the MC label, so indexOf can match it against LV_PH_IDS.
            phLv.setText("Level " + StringUtils.stripNonDigits(ph.lv));
        }

        if (null != data.record) {
            LessonReportTemplate.DataBean.RecordBean record = data.record;
            // Listen and watch durations go through convertToMinute; flashcard and story values
            // are shown as they arrive.
            listenTime.setText(String.valueOf(convertToMinute(record.listen)));
            watchTime.setText(String.valueOf(convertToMinute(record.watch)));
            playTime.setText(String.valueOf(record.flashcard));
            readTime.setText(String.valueOf(record.story));
        }
    }

    /**
     * Sets the bar's height as a fraction of the report_max_progress dimension, truncated to whole
     * pixels; for example 30 of 120 words is 0.25, giving 50 px out of 200.
     */
    private void setProgress(TextView titleView, TextView textView, View progressView, float progress) {
        int maxProgressSize = getResources().getDimensionPixelSize(R.dimen.report_max_progress);
        float progressHeight = maxProgressSize * progress;
        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        layoutParams.height = (int) progressHeight;
        progressView.setLayoutParams(layoutParams);
    }

    private void reportRegisterAmplitude(String cContinuous, String cTotal) {
        Map<String, String> mapAdd = new HashMap<>();
        mapAdd.put("Consecutive Check Ins", cContinuous);
        mapAdd.put("Total Check Ins", cTotal);
        AnalyticsTracker.getInstance().setProperties(mapAdd);
    }

    /**
     * Any positive number of seconds adds one minute after integer division: 59 s gives 1, 60 s
     * gives 2, 125 s gives 3, while zero or negative gives 0.
     */
    private int convertToMinute(int second) {
        return second > 0 ? second / 60 + 1 : 0;
    }

    /**
     * Does nothing until a report with an MC section has arrived; otherwise opens the deep link
     * the server supplied for that course.
     */
    @OnClick(R.id.mc_report_container)
    public void goMcDetail() {
        if (null != mData && null != mData.mc) {
            DeepLinkRouter.open(this, mData.mc.target);
        }
    }

    @OnClick(R.id.phonics_report_container)
    public void goPhDetail() {
        if (null != mData && null != mData.ph) {
            DeepLinkRouter.open(this, mData.ph.target);
        }
    }

    @OnClick(R.id.study_record)
    public void goRecord(View view) {
        startActivity(new Intent(this, ProgressActivity.class));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @OnClick(R.id.back_btn)
    public void onBack() {
        finish();
    }

    /**
     * Shared by both level labels; the clicked view's id decides whether the picker works on MC or
     * phonics levels.
     */
    @OnClick({R.id.large_lv, R.id.ph_lv})
    public void onChooseMcLv(View view) {
        // Kept final so the item listener below can tell which course the pick belongs to.
        final int mId = view.getId();
        final ChooseLvFragment fragment = ChooseLvFragment.findOrCreateFragment(getSupportFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putString("typ", mId == R.id.large_lv ? "mc" : "ph");
        // The preselected index comes from the label text now shown, and is -1 when that text
        // matches no entry in the list.
        bundle.putInt("index", mId == R.id.large_lv ? indexOf(LV_MC_IDS, largeLv.getText().toString().trim()) : indexOf(LV_PH_IDS, phLv.getText().toString().trim()));
        // An added fragment cannot take a new arguments bundle, so its existing bundle is cleared
        // and refilled; a fragment not yet added receives the bundle directly.
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }
        // A fresh listener is set on every open so it captures this click's view id.
        fragment.setOnItemClickListener(new ChooseLvFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Stores the pick, updates the label at once, then requests a report for both
                // current choices.
                if (mId == R.id.large_lv) {
                    lvMcIndex = position;
                    largeLv.setText(LV_MC_IDS[lvMcIndex]);
                } else {
                    lvPhIndex = position;
                    phLv.setText(LV_PH_IDS[lvPhIndex]);
                }
                chooseLv();
            }
        });
        fragment.show(getSupportFragmentManager());
    }

    /**
     * Linear search by exact string equality; returns the first match, or -1 when there is none.
     */
    private int indexOf(String[] array, String txt) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(txt)) {
                return i;
            }
        }
        return -1;
    }

    @OnClick(R.id.action_check_in)
    public void goRegister() {
        showRedDot(false);
        transRegister();
    }

    /**
     * The bundle is empty, so any existing arguments are cleared and the fragment opens with no
     * extras.
     */
    private void transRegister() {
        Fragment fragment = RegisterFragment.instantiate(this, RegisterFragment.FRAGMENT_TAG);
        Bundle bundle = new Bundle();
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fragment not yet added goes into the root container and onto the back stack, so Back
        // removes it; one already added is shown again.
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.root_mcphonics_report, fragment, RegisterFragment.FRAGMENT_TAG);
            fragmentTransaction.addToBackStack(RegisterFragment.FRAGMENT_TAG);
        } else {
            fragmentTransaction.show(fragment);
        }
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, at the cost that this transaction can be lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hiding uses INVISIBLE, so the dot keeps its space and the surrounding layout does not move.
     */
    private void showRedDot(boolean isShow) {
        redDot.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
}
