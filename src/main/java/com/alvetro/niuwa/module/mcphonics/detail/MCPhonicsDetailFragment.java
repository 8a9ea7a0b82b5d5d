/*
 * Fragment that shows one lesson's sub-lessons as a horizontal card list, loads the lesson through
 * its presenter, and reacts to sub-lesson results posted on the RxBus. Arguments are parsed in
 * onCreate, the bus watcher is registered there too, and the server request follows in
 * onActivityCreated and again when the transition animation ends. A ticket event stores its ticket
 * and triggers a refresh; onRefreshSuccess then uses that ticket together with the lesson kept
 * from showData. With both it picks a share page, a score-refresh page or an automatic start of
 * the next sub-lesson. Back, report and two purchase buttons are handled in onClick.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.GuideMaskPrefs;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mcphonics.report.ReportH5Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.functions.Action1;

/**
 * The fragment serves as its own Ui for the presenter, and it also receives the adapter's course
 * callbacks through PrepareInteractResView.CallBack.
 */
public class MCPhonicsDetailFragment extends BaseMvpFragment<MCPhonicsDetailPresenter, MCPhonicsDetailUi>
        implements View.OnClickListener, PrepareInteractResView.CallBack, MCPhonicsDetailUi {
    public static final String TAG = MCPhonicsDetailFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = MCPhonicsDetailFragment.class.getCanonicalName();

    private TextView mTitle;
    private ImageView mBackIcon;
    private View mRootView;
    private RecyclerView mRecyclerView;
    /**
     * Lesson id from the "id" argument; when it is empty no server request or refresh is made.
     */
    private String mId;
    /**
     * Level type string from the "type" argument; it picks the background colour, the adapter mode
     * and the purchase URL template.
     */
    public String mType;
    private McTemplete.RoadmapBean mRoadMapBean;
    private LinearLayoutManager mLayoutManager;
    private MCPhonicsDetailAdapter mAdapter;
    private TextView mProgressTitle;
    /**
     * Lesson last passed to showData; onRefreshSuccess does not overwrite it, so
     * handleJumpSubCourse can compare the earlier state with the refreshed one. Only the
     * lesson-completion branch replaces it.
     */
    private Lessons mLesson;
    /**
     * True from onStop until the next onResume, and reported to callers through hasStop().
     */
    private boolean mHasStop;
    private ImageView mReprot;
    private TextView mFinishCount;
    private ImageView mLessonIcon;
    /**
     * Becomes true only after a centring scroll succeeds, so later showData calls no longer
     * re-centre the list.
     */
    private boolean mFirstToCenter;
    private McTemplete mcTemplete;
    /**
     * Used only to choose the share page variant the first time it is needed.
     */
    Random random = new Random();
    /**
     * Value of the "flag" argument; it is forwarded to the share page opened when the whole lesson
     * is completed.
     */
    private boolean mEnablePostPurchaseEvent;
    /**
     * Ticket from the latest 4131 or 4133 bus event; its position drives handleJumpSubCourse after
     * the refresh that the event triggers.
     */
    private McPcSubTaskTicket mcPcSubTaskTicket;

    @Override
    protected MCPhonicsDetailPresenter createPresenter() {
        return new MCPhonicsDetailPresenter();
    }

    @Override
    protected MCPhonicsDetailUi getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives the raw arguments before this fragment copies them into its own
        // fields.
        getPresenter().onCreate(getArguments());
        handleArguments();
        // The B1 and B2 MC types replace the default purchase template from the field initializer.
        // That initializer runs before onCreate, so the assignment here wins; every other type
        // keeps the lesson-purchase template.
        if (!TextUtils.isEmpty(mType)) {
            if (LevelItem.isMc(mType)) {
                if (LevelItem.isB1MC(mType) || LevelItem.isB2MC(mType)) {
                    mBuyUrl = "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s";
                }
            }
        }
        // The subscription is added to the presenter's subscription set, so the bus watcher stays
        // active for as long as that set does.
        addCourseFinishWatcher();
        reportLessonViewAmplitude();
    }

    /**
     * Sends a "Lesson View" event with the id and type. The state is the first true one among
     * locked, current and completed; if none of them holds, no State key is sent. Nothing is sent
     * without an id or a roadmap bean.
     */
    public void reportLessonViewAmplitude() {
        if (!TextUtils.isEmpty(mId) && mRoadMapBean != null) {
            Map<String, Object> mapAmp = new HashMap<>();
            mapAmp.put("ID", mId);
            if (mRoadMapBean.isLocked()) {
                mapAmp.put("State", "locked");
            } else if (mRoadMapBean.isCurrent()) {
                mapAmp.put("State", "current");
            } else if (mRoadMapBean.isCompleted()) {
                mapAmp.put("State", "completed");
            }
            mapAmp.put("Type", mType);
            AnalyticsTracker.getInstance().trackEvent("Lesson View", mapAmp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHasStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mHasStop = true;
    }

    private void handleArguments() {
        // Expects a non-null arguments bundle; without one, the first getString call throws.
        Bundle arguments = getArguments();
        mId = arguments.getString("id");
        mRoadMapBean = (McTemplete.RoadmapBean) arguments.getSerializable("modle_bean");
        mcTemplete = (McTemplete) arguments.getSerializable("mcteplete");
        mType = arguments.getString("type");
        mEnablePostPurchaseEvent = arguments.getBoolean("flag");
    }

    public boolean isMc() {
        return LevelItem.isMc(mType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout params declared on the root of the XML are not
        // applied.
        mRootView = inflater.inflate(R.layout.fragment_mcphonics_detail, null);
        setBgColor();
        initView(mRootView);
        return mRootView;
    }

    private void setBgColor() {
        if (isMc()) {
            mRootView.setBackground(getResources().getDrawable(R.color.classroom_bg_mc));
        } else {
            mRootView.setBackground(getResources().getDrawable(R.color.classroom_bg_ph));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a transition animation the request is made here and again from the animation's end
        // listener, so the server can be asked twice.
        if (!TextUtils.isEmpty(mId)) {
            getPresenter().requestServer(mId);
        }
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        // When the base class gives no animation, the fragment loads the nextAnim resource itself;
        // a missing resource is ignored, and then no listener is attached. The end listener does
        // not check enter, so an exit animation triggers a request as well.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (isAdded()) {
            if (anim == null && nextAnim != 0) {
                try {
                    anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                } catch (final Resources.NotFoundException ignore) {
                }
            }
            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!TextUtils.isEmpty(mId)) {
                            getPresenter().requestServer(mId);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
        return anim;
    }

    /**
     * Maps a RecyclerView scroll state to its constant name. -1 is labelled INVALID_POINTER, and
     * any other value gives an empty string.
     */
    public String getState(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                return "SCROLL_STATE_DRAGGING";
            case RecyclerView.SCROLL_STATE_IDLE:
                return "SCROLL_STATE_IDLE";
            case RecyclerView.SCROLL_STATE_SETTLING:
                return "SCROLL_STATE_SETTLING";
            case -1:
                return "INVALID_POINTER";
        }
        return "";
    }

    private void initView(View rootView) {
        mTitle = rootView.findViewById(R.id.title);
        mProgressTitle = rootView.findViewById(R.id.progress_title);
        mBackIcon = rootView.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mBackIcon.setOnClickListener(this);
        mLessonIcon = rootView.findViewById(R.id.lesson_icon);
        mRecyclerView = rootView.findViewById(R.id.recycler);
        // Turning off child clipping lets cards draw outside the list's bounds.
        mRecyclerView.setClipChildren(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets this fragment as its callback and the MC flag, which it uses to lay out
        // its items.
        mAdapter = new MCPhonicsDetailAdapter(getContext(), this, isMc());
        mRecyclerView.setAdapter(mAdapter);
        mFinishCount = rootView.findViewById(R.id.finish_count);
        mReprot = rootView.findViewById(R.id.report);
        mReprot.setOnClickListener(this);
        mBuyRoadMap = rootView.findViewById(R.id.buy_road_map);
        mBuyRoadMap.setOnClickListener(this);
        mBuyOneVOne = rootView.findViewById(R.id.buy_one_v_one);
        mBuyOneVOne.setOnClickListener(this);
        // Both purchase buttons stay hidden until refreshUI applies the lesson's purchase flags.
        mBuyRoadMap.setVisibility(View.GONE);
        mBuyOneVOne.setVisibility(View.GONE);
    }

    @Override
    public void showData(Lessons lesson) {
        // Only showData updates mLesson; refreshes go through onRefreshSuccess and leave it
        // untouched.
        mLesson = lesson;
        refreshUI(lesson);
        mAdapter.update(lesson);
        if (mRecyclerView != null) {
            // Jumps so that the card before the current one is first; for example, with the
            // current sub at index 3 the list scrolls to index 2.
            mRecyclerView.scrollToPosition(getCurrentPos() - 1);
        }
        // Auto-start is tried only when the template's level is an MC level.
        if (mcTemplete != null && mcTemplete.data != null && LevelItem.isMc(mcTemplete.data.lv)) {
            autoGoFirstLesson(lesson);
        }
        if (mRecyclerView != null) {
            if (!mFirstToCenter) {
                // Posting defers centring until after layout, since findViewByPosition returns
                // null for views not yet laid out.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        resetCurrentItemToCenterScreen();
                    }
                });
            }
        }
    }

    /**
     * Scrolls by the distance between the current card's centre and the screen centre. For
     * example, on a 1080px screen the half is 540; a card with left edge 700 and width 300 gives
     * 700 + 150 - 540 = 310, so the list scrolls 310px. Any exception, such as a null view, is
     * swallowed and mFirstToCenter stays false, so the next showData tries again.
     */
    private void resetCurrentItemToCenterScreen() {
        try {
            View currentItemView = mLayoutManager.findViewByPosition(getCurrentPos());
            Rect rect = new Rect();
            currentItemView.getGlobalVisibleRect(rect);
            int halfScreen = SystemUtils.getScreenWidth() / 2;
            int offset = rect.left + currentItemView.getWidth() / 2 - halfScreen;
            mRecyclerView.smoothScrollBy(offset, 0);
            mFirstToCenter = true;
        } catch (Exception ignore) {
        }
    }

    private void autoGoFirstLesson(Lessons lesson) {
        // Starts the sub at list index 1 with position 1, but only while the guide mask is enabled
        // and the lesson has subs.
        if (GuideMaskPrefs.getInstance().guideEnabled && (lesson != null && !CollectionUtils.isEmpty(lesson.subs))) {
            mAdapter.startCourse(null, lesson.subs.get(1), 1);
        }
    }

    /**
     * Counts subs reporting completed; a null lesson or empty sub list gives 0.
     */
    private int getComplete(Lessons lesson) {
        int count = 0;
        if (lesson != null && !CollectionUtils.isEmpty(lesson.subs)) {
            for (int i = 0; i < lesson.subs.size(); i++) {
                Lessons.SubsBean subsBean = lesson.subs.get(i);
                if (subsBean.isCompleted()) {
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * Index of the first sub marked current. A null lesson, an empty list or a list with no
     * current sub all give 0.
     */
    private int getCurrentPos(Lessons lesson) {
        if (lesson != null && !CollectionUtils.isEmpty(lesson.subs)) {
            for (int i = 0; i < lesson.subs.size(); i++) {
                Lessons.SubsBean subsBean = lesson.subs.get(i);
                if (subsBean.isCurrent()) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    public int getCurrentPos() {
       return getCurrentPos(mLesson);
    }

    /**
     * Needs a non-null lesson with a non-null sub list. It shows the done-user count, the title, a
     * done/total progress such as "完成 3/5", and the thumbnail. The report button is INVISIBLE, not
     * GONE, when the lesson is incomplete, so it keeps its space.
     */
    private void refreshUI(Lessons lesson) {
        mFinishCount.setText(lesson.doneusers + "人完成");
        mTitle.setText(lesson.ttl);
        int progress = getComplete(lesson);
        mProgressTitle.setText("完成 " + progress + "/" + lesson.subs.size());
        mReprot.setVisibility(lesson.isComplete() ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.getInstance().displayImage(lesson.thmb, mLessonIcon);
        mBuyRoadMap.setVisibility(lesson.isBuyRoadMap() ? View.VISIBLE : View.GONE);
        mBuyOneVOne.setVisibility(lesson.isBuy1V1() ? View.VISIBLE : View.GONE);
    }

    /**
     * Item spacing for the lesson cards, with padding in dp converted to pixels.
     */
    private class LessonItemDecoration extends RecyclerView.ItemDecoration {

        int edgePadding = DensityUtil.dpToPx(30.0F);
        int gapPadding = DensityUtil.dpToPx(0.0F);
        int lastEdgePadding = DensityUtil.dpToPx(80.0F);
        private final int screenWidth;
        private final Paint redPaint;
        private final Paint bluePaint;
        private final int ticketWidth;
        private final int ticketHeight;

        public LessonItemDecoration() {
            screenWidth = SystemUtils.getRealScreenWidth();
            bluePaint = new Paint();
            bluePaint.setAntiAlias(true);
            bluePaint.setColor(getResources().getColor(R.color.blue));

            redPaint = new Paint();
            redPaint.setAntiAlias(true);
            redPaint.setColor(getResources().getColor(R.color.holo_red_dark));

            ticketWidth = DensityUtil.dpToPx(280.0F);
            ticketHeight = DensityUtil.dpToPx(270.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemCount = mAdapter.getItemCount();
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 1) {
                outRect.left = edgePadding;
                outRect.right = lastEdgePadding;
            } else if (pos == itemCount - 2) {
                outRect.left = gapPadding;
                outRect.right = edgePadding;
            } else {
                outRect.left = gapPadding;
                outRect.right = gapPadding;
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);
        }
    }

    @Override
    public void onRefreshSuccess(Lessons lesson) {
        refreshUI(lesson);
        mAdapter.update(lesson);
        handleJumpSubCourse(lesson);
    }

    /**
     * Sends "Lesson Complete" twice: once with no properties and once with the lesson id.
     */
    public void reportLessonCompleteAmplitude(Lessons lesson) {
        if (lesson != null) {
            Map<String, Object> mapAmp = new HashMap<>();
            mapAmp.put("ID", lesson._id);
            AnalyticsTracker.getInstance().trackEvent("Lesson Complete");
            AnalyticsTracker.getInstance().trackEvent("Lesson Complete", mapAmp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                exit();
                break;
            case R.id.report:
                reportLessonReportView();
                goReport();
                break;
            case R.id.buy_road_map:
                // Passes the type, plan, level, the Lv1 flag and the current purchase template to
                // the purchase flow.
                BuyUtil.goPurchaseRoadMap(getContext(), "", mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), mBuyUrl);
                break;
            case R.id.buy_one_v_one:
                if (mcTemplete != null && mcTemplete.data != null) {
                    // This purchase needs only a loaded template; its two labels are fixed
                    // strings.
                    BuyUtil.goByOneVOneCourse(getContext(), "1v1Detail View", "1v1Detail View");
                }
                break;

        }
    }
    /**
     * True only for the exact, case-sensitive level string "Lv1" of a loaded template.
     */
    public boolean isLv1() {
        if (mcTemplete != null && mcTemplete.data != null) {
            return "Lv1".equals(mcTemplete.data.lv);
        }
        return false;
    }

    /**
     * Purchase URL template with four %s placeholders; onCreate may replace it for B1 and B2 MC
     * types.
     */
    String mBuyUrl = "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s";
    private TextView mBuyRoadMap;
    private TextView mBuyOneVOne;
    /**
     * Does nothing until a lesson has been shown. The report URL is built from the lesson id and
     * the currently chosen baby id, and the share fields come from the same lesson.
     */
    private void goReport() {
        if (mLesson != null) {
            String curBabyId = UserInfoManager.getInstance().getChosenBabyId();
            Intent intent = new Intent(getActivity(), ReportH5Activity.class);
            intent.putExtra("key_url", ShareUrls.buildLessonReportUrl(mLesson._id, curBabyId));
            intent.putExtra("SHARE_THUMB", mLesson.thmb);
            intent.putExtra("SHARE_TTL", mLesson.ttl);
            intent.putExtra("SHARE_DESC", "");
            intent.putExtra("SHARE_RID", mLesson._id);
            getActivity().startActivity(intent);
        }
    }

    private void reportLessonReportView() {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", mId);
        map.put("Source", "lesson detail");
        AnalyticsTracker.getInstance().trackEvent("Lesson Report View", map);
    }

    /**
     * Pops one back-stack entry if there is any; otherwise the fragment stays. Exceptions from the
     * pop, such as one raised after the state has been saved, are logged instead of thrown.
     */
    private void exit() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            try {
                fm.popBackStack();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    public boolean isInteractCourseFragmentVisible() {
        return isVisible();
    }

    @Override
    public void exitCurrentSubCourse() {


    }

    @Override
    public void enableInnerContainer() {

    }

    /**
     * Always reports paid access to the course callback.
     */
    @Override
    public boolean hasCoursePay() {
        return true;
    }

    @Override
    public boolean hasStop() {
        return mHasStop;
    }

    public void addCourseFinishWatcher() {
        // Each bus object is cast to TicketEvent. Types 4131 and 4133 take the same path: store
        // the ticket, refresh when an id exists, and send the sub-lesson report. 4134 leaves the
        // fragment, and other types are ignored.
        getPresenter().getSubscription().add(RxBus.getInstance().toObservable(TicketEvent.class).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                handleCourseEvent((TicketEvent) o);
            }

            public void handleCourseEvent(TicketEvent mcPcEvent) {
                switch (mcPcEvent.ticketType) {
                    case 4131:
                        mcPcSubTaskTicket = mcPcEvent.ticket;
                        if (!TextUtils.isEmpty(mId))
                            getPresenter().onRefresh(mId);

                        // The report is sent even when no refresh was requested, and it reads the
                        // ticket's fields directly.
                        reportSubLesonComplete(mcPcSubTaskTicket);
                        break;
                    case 4134:
                        exit();
                        break;
                    case 4133:
                        mcPcSubTaskTicket = mcPcEvent.ticket;
                        if (!TextUtils.isEmpty(mId)) {
                            getPresenter().onRefresh(mId);
                        }

                        reportSubLesonComplete(mcPcSubTaskTicket);
                        break;
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                // Stream errors reach an empty handler, so they are dropped without any effect.
                handleCourseError((Throwable) o);
            }

            public void handleCourseError(Throwable throwable) {
            }
        }));
    }

    /**
     * Builds "Sub Lesson Complete" with the resource id and position, plus a type when the sub is
     * known; MC watch subs are reported as "MC-video".
     */
    private void reportSubLesonComplete(McPcSubTaskTicket taskTicket) {
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("ID", taskTicket.getResId());
        mapAmp.put("Position", taskTicket.getPosition());

        Lessons.SubsBean sub = taskTicket.getSub();
        if (sub != null) {
            if (sub.isMcWatch()) {
                mapAmp.put("Type", "MC-video");
            } else {
                mapAmp.put("Type", sub.typ);
            }
        }
        Map<String, SectionCompleteTemplete> sectionScoreMap = taskTicket.getSectionScoreMap();
        if (sectionScoreMap != null && sectionScoreMap.size() > 0) {
            List<String> resultList = new ArrayList<>();
            List<String> realScoreList = new ArrayList<>();
            // Each section adds its id as a key with its result, plus "id&result" and
            // "id&realScore" list entries. For example, section s1 with result 90 and real score
            // 87 gives "s1&90" and "s1&87". The lists and "Lesson Type" are sent only when scores
            // exist.
            for (Map.Entry<String, SectionCompleteTemplete> entry : sectionScoreMap.entrySet()) {
                String key = entry.getKey();
                SectionCompleteTemplete sectionCompleteTemplete = entry.getValue();
                mapAmp.put(sectionCompleteTemplete.sectionID, sectionCompleteTemplete.result);
                resultList.add(sectionCompleteTemplete.sectionID + "&" +  sectionCompleteTemplete.result);
                realScoreList.add(sectionCompleteTemplete.sectionID + "&" + sectionCompleteTemplete.realScore);
            }
            mapAmp.put("Lesson Type", false);
            mapAmp.put("Section Score", resultList);
            mapAmp.put("Real Section Score", realScoreList);

        }
        AnalyticsTracker.getInstance().trackEvent("Sub Lesson Complete", mapAmp);
    }


    private void handleJumpSubCourse(final Lessons currentLesson) {

        // Without a ticket from the bus, a refresh changes only the views and the adapter.
        if (mcPcSubTaskTicket != null) {
            int oldPos = mcPcSubTaskTicket.getPosition();
            final int currentPos = oldPos + 1;
            // The old position must be in range for the refreshed list, and it is also read from
            // mLesson, so both lists are expected to have matching sizes.
            if (oldPos < currentLesson.subs.size()) {
                final Lessons.SubsBean previousSubBean = mLesson.subs.get(oldPos);
                final Lessons.SubsBean updatePreviousSubBean = currentLesson.subs.get(oldPos);
                // The lesson counts as just finished when the next index is the last sub, the
                // stored lesson was incomplete and the refreshed one is complete. For example,
                // with 5 subs and old position 3, the next index 4 equals 5 - 1.
                if (currentPos == currentLesson.subs.size() - 1 && !mLesson.isComplete() && (currentLesson.isComplete())) {
                    reportLessonCompleteAmplitude(mLesson);
                    mLesson = currentLesson;
                    // The share page variant is picked at random once and then kept
                    int sharePageType = PrefsUtils.getInt("PREFS_KEY_MC_PC_SHARE_PAGE", -1);
                    // nextInt(2) gives 0 or 1. The value is read back right after an async write,
                    // so if that read still returns -1, neither share page opens.
                    if (sharePageType == -1) {
                        int i = random.nextInt(2);
                        PrefsUtils.putIntAsync("PREFS_KEY_MC_PC_SHARE_PAGE", i);
                        sharePageType = PrefsUtils.getInt("PREFS_KEY_MC_PC_SHARE_PAGE", -1);
                    }
                    if (sharePageType == 0) {
                        goToLessonSharePageActivity(false, mEnablePostPurchaseEvent);
                    } else if (sharePageType == 1) {
                        goToNewLessonSharePageActivity(false, mEnablePostPurchaseEvent);
                    }
                }
                // A sub that was already completed and moves from below 80 to 80 or more, for
                // example from 75 to 85, opens the score-refresh share page. This check also runs
                // after the completion branch, so both pages can be started.
                if (previousSubBean.isCompleted() && previousSubBean.rating < 80 && updatePreviousSubBean.rating >= 80) {
                    goToLessonSharePageActivity(true, false);
                } else {
                    // Otherwise the next sub is started after 100ms, but only if the refreshed
                    // data marks it current; a next index past the end starts nothing.
                    if (currentPos < currentLesson.subs.size()) {
                        final Lessons.SubsBean currentSubean = currentLesson.subs.get(currentPos);
                        mRootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentSubean.isCurrent()) {
                                    mAdapter.startCourse(null, currentSubean, currentPos);
                                }
                            }
                        }, 100);
                    }
                }
            }
        }
    }

    /**
     * Opens the alternative share page with the same extras as the other variant. Request code 162
     * marks a score refresh and 161 a lesson completion; only 161 leads to leaving the fragment on
     * return.
     */
    private void goToNewLessonSharePageActivity(boolean isRefreshScore, boolean enablePostPurchaseEvent) {
        Intent intent = new Intent(getActivity(), NewMcPcLessonSharePageActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("title", mLesson.ttl);
        intent.putExtra("thumb", mLesson.thmb);
        intent.putExtra("isRefreshScore", isRefreshScore);
        intent.putExtra("score", mLesson.score);
        intent.putExtra("flag", enablePostPurchaseEvent);
        if (isRefreshScore) {
            startActivityForResult(intent, 162);
        } else {
            startActivityForResult(intent, 161);
        }

    }

    /**
     * Share page variant 0; it is also used for every score-refresh case, with the same
     * request-code scheme.
     */
    private void goToLessonSharePageActivity(boolean isRefreshScore, boolean enablePostPurchaseEven) {
        Intent intent = new Intent(getActivity(), McPcLessonSharePageActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("title", mLesson.ttl);
        intent.putExtra("thumb", mLesson.thmb);
        intent.putExtra("isRefreshScore", isRefreshScore);
        intent.putExtra("score", mLesson.score);
        intent.putExtra("flag", enablePostPurchaseEven);
        if (isRefreshScore) {
            startActivityForResult(intent, 162);
        } else {
            startActivityForResult(intent, 161);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so the fragment leaves only when a completion share page (161)
        // returns success.
        if (resultCode == -1 && requestCode == 161) {
            exit();
        }
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        // Asks the hosting roadmap activity to check its animations before the fragment is torn
        // down.
        if (activity instanceof NewRoadMapActivity) {
            ((NewRoadMapActivity) activity).checkAllShowAnim();
        }
        super.onDestroy();
    }
}
