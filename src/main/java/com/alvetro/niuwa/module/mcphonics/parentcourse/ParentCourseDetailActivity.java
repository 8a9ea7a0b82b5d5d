/*
 * Shows one parent course: a header with thumbnail, title and description, a completion count, a
 * list of subs, a listen button and a report button. onCreate binds views, reads the "id" extra,
 * subscribes to TicketEvent on the bus and asks the presenter for the lesson, which reaches
 * showData or onRefreshSuccess. A sub-task ticket event triggers a refresh and a sub-lesson
 * analytics event. If a refresh shows the lesson newly complete, the landscape share page opens,
 * and an OK result from it closes this screen. mLessons is null until the first data arrives, and
 * the report, listen and share paths all depend on it.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.mcphonics.detail.LandScapeNewMcPcLessonSharePageActivity;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailPresenter;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailUi;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mcphonics.report.ReportH5Activity;
import com.alvetro.sgqbniuwa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ParentCourseDetailActivity extends BaseMvpActivity<MCPhonicsDetailPresenter, MCPhonicsDetailUi> implements MCPhonicsDetailUi
{
    public static final String TAG = ParentCourseDetailActivity.class.getSimpleName();
    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(com.alvetro.niuwa.R.id.finish_count)
    TextView finishCount;
    @BindView(com.alvetro.niuwa.R.id.recyclerView)
    ListView recyclerView;
    @BindView(com.alvetro.niuwa.R.id.listen)
    TextView listen;
    @BindView(com.alvetro.niuwa.R.id.btn_report)
    Button btnReport;
    @BindView(com.alvetro.niuwa.R.id.loading_progress)
    CircleProgressBar loadingProgress;

    /**
     * Filled by showData; the ListView shows the header view above these rows.
     */
    private ParentCourseDetailAdapter adapter;

    /**
     * Lesson id from the "id" extra. When it is missing or empty, no request, refresh or view
     * event is sent.
     */
    private String mId;
    private View mHeadView;
    ImageView titleIcon;
    TextView courseName;
    TextView courseDesc;
    /**
     * Latest lesson from the presenter; null before the first result, so report and listen
     * tracking do nothing until then.
     */
    private Lessons mLessons;
    /**
     * Overwritten by each handled ticket event before it is reported.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.alvetro.niuwa.R.layout.activity_parent_course_detail);
        // Binding must come before initView, which adds the header to the bound ListView.
        ButterKnife.bind(this);
        initView();
        mId = getIntent().getStringExtra("id");
        // The bus watcher is registered before the first request, and its subscription is added to
        // the presenter's subscription collection.
        addCourseFinishWatcher();
        requestServer();

        reportLessonViewAmplitude();
    }
     public void reportLessonViewAmplitude() {
        if (!TextUtils.isEmpty(mId)) {
            Map<String, Object> mapAmp = new HashMap<>();
            mapAmp.put("ID", mId);
            AnalyticsTracker.getInstance().trackEvent("Lesson View", mapAmp);
        }
     }

    private void initView() {
        adapter = new ParentCourseDetailAdapter(this);
        // The header is inflated with no parent; its three views are kept in fields and filled
        // later by showData.
        mHeadView = LayoutInflater.from(this).inflate(com.alvetro.niuwa.R.layout.parent_detail_header, null);
        titleIcon = (ImageView) mHeadView.findViewById(com.alvetro.niuwa.R.id.title_icon);
        courseName = (TextView)mHeadView.findViewById(com.alvetro.niuwa.R.id.course_name);
        courseDesc = (TextView)mHeadView.findViewById(com.alvetro.niuwa.R.id.course_desc);
        // addHeaderView runs before setAdapter, which older Android versions require.
        recyclerView.addHeaderView(mHeadView);
        recyclerView.setAdapter(adapter);
    }

    private void requestServer() {
        if (!TextUtils.isEmpty(mId)) {
            getPresenter().requestServer(mId);
        }
    }

    private void refreshData() {
        if (!TextUtils.isEmpty(mId)) {
            getPresenter().onRefresh(mId);
        }
    }

    public void showProgress(boolean show) {
        loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.back_icon)
    void back() {
        finish();
    }

    @OnClick(com.alvetro.niuwa.R.id.btn_report)
    void  goReport() {
        // Does nothing before data loads. The URL combines the lesson id with the currently chosen
        // baby, and the extras carry share data with an empty description.
        if (mLessons != null) {
            String curBabyId = UserInfoManager.getInstance().getChosenBabyId();
            String url = ShareUrls.buildLessonReportUrl(mLessons._id, curBabyId);
            Intent mIntent = new Intent(this, ReportH5Activity.class);
            mIntent.putExtra("key_url", url);
            mIntent.putExtra("SHARE_THUMB", mLessons.thmb);
            mIntent.putExtra("SHARE_TTL", mLessons.ttl);
            mIntent.putExtra("SHARE_DESC", "");
            mIntent.putExtra("SHARE_RID", mLessons._id);
            startActivity(mIntent);
        }
    }

    @OnClick(com.alvetro.niuwa.R.id.listen)
    void goListen() {
        // The audio URL is the view's tag, set by showData. An empty tag means no audio, and in
        // that case the button is also invisible.
        String url = (String) listen.getTag();
        if (!TextUtils.isEmpty(url)) {
            DeepLinkRouter.open(this, url);

            // The deep link opens even when mLessons is null; only the analytics event needs the
            // lesson.
            if (mLessons != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("LessonID", mLessons._id);
                AnalyticsTracker.getInstance().trackEvent("audio click", map);
            }
        }
    }

    @Override
    public void showData(Lessons lessons) {
        mLessons = lessons;
        courseDesc.setText(lessons.desc);
        courseName.setText(lessons.ttl);
        // INVISIBLE rather than GONE keeps the button's layout space.
        listen.setVisibility(TextUtils.isEmpty(lessons.audio) ? View.INVISIBLE : View.VISIBLE);
        listen.setTag(lessons.audio);
        Glide.with(this)
        .load(lessons.thmb)
        .into(titleIcon);
        finishCount.setText(lessons.doneusers + "人完成");
        // The adapter is updated only for a non-empty subs list, so a result with no subs leaves
        // the previous rows shown.
        if (lessons.subs != null && lessons.subs.size() > 0) {
            adapter.update(lessons);
        }
        btnReport.setVisibility(lessons.isComplete() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Needs mLessons to be non-null. Request code 161 is matched again in onActivityResult.
     */
    private void goToNewLessonSharePageActivity(boolean enablePostPurchaseEvent) {
        Intent intent = new Intent(this, LandScapeNewMcPcLessonSharePageActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("title", mLessons.ttl);
        intent.putExtra("thumb", mLessons.thmb);
        intent.putExtra("score", mLessons.score);
        intent.putExtra("flag", enablePostPurchaseEvent);
        startActivityForResult(intent, 161);
    }

    @Override
    public void onRefreshSuccess(Lessons lessons) {
        // Fires only on a transition, judged against the old mLessons before showData replaces it.
        // A first load that is already complete (mLessons null) opens nothing. Incomplete followed
        // by complete opens the page once. Complete followed by complete opens nothing.
        if (mLessons != null && !mLessons.isComplete()&&lessons.isComplete()) {
            reportLessonComplete(lessons);
            //已经完成
            goToNewLessonSharePageActivity(false);
        }
        showData(lessons);
    }

    private void reportLessonComplete(Lessons lessons){
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("ID", lessons._id);

        // The same event name is sent twice, once without properties and once with the lesson ID.
        AnalyticsTracker.getInstance().trackEvent("Lesson Complete");
        AnalyticsTracker.getInstance().trackEvent("Lesson Complete", mapAmp);
    }


    public void addCourseFinishWatcher() {
        getPresenter().getSubscription().add(RxBus.getInstance()
                .toObservable(TicketEvent.class)
                .subscribe(new Action1<TicketEvent>() {
                    @Override
                    public void call(TicketEvent ticketEvent) {
                        handleMcPcEvent(ticketEvent);
                    }

                    public void handleMcPcEvent(TicketEvent mcPcEvent) {
                        // Both ticket types are handled the same way: store the ticket, refresh,
                        // report. Any other type is ignored.
                        switch (mcPcEvent.ticketType) {
                            case 4131:
                                mcPcSubTaskTicket = mcPcEvent.ticket;
                                refreshData();

                                reportSubLesonComplete(mcPcSubTaskTicket);
                                break;
                            case 4133:
                                mcPcSubTaskTicket = mcPcEvent.ticket;
                                refreshData();
                                reportSubLesonComplete(mcPcSubTaskTicket);
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                    // Stream errors reach this empty handler, so nothing is shown or logged.
                    public void handleError(Throwable throwable) {
                    }
                })
        );
    }

    /**
     * Properties are ID and Position, then Type when getSub resolves: "MC-video" for an MC watch
     * sub, otherwise its typ. Score entries follow when present. For example, section s1 with
     * result 80 and realScore 75 adds s1=80, "s1&80" to Parents Score and "s1&75" to Real Section
     * Score.
     */
    private void reportSubLesonComplete(McPcSubTaskTicket ticket) {
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("ID", ticket.getResId());
        mapAmp.put("Position", ticket.getPosition());

        Lessons.SubsBean type = ticket.getSub();
        if (type != null) {
            if (type.isMcWatch()) {
                mapAmp.put("Type", "MC-video");
            } else {
                mapAmp.put("Type", type.typ);
            }
        }

        Map<String, SectionCompleteTemplete> sectionScoreMap = ticket.getSectionScoreMap();
        if (sectionScoreMap != null && sectionScoreMap.size() > 0) {
            List<String> resultList = new ArrayList<>();
            List<String> realScoreList = new ArrayList<>();
            for (Map.Entry<String, SectionCompleteTemplete> entry : sectionScoreMap.entrySet()) {
                String key = entry.getKey();
                SectionCompleteTemplete sectionCompleteTemplete = entry.getValue();

                mapAmp.put(sectionCompleteTemplete.sectionID, sectionCompleteTemplete.result);

                resultList.add(sectionCompleteTemplete.sectionID + "&" + sectionCompleteTemplete.result);
                realScoreList.add(sectionCompleteTemplete.sectionID + "&" + sectionCompleteTemplete.realScore);
            }
            // "Lesson Type" and both score lists are added only when the ticket carries a
            // non-empty score map.
            mapAmp.put("Lesson Type", false);
            mapAmp.put("Parents Score", resultList);
            mapAmp.put("Real Section Score", realScoreList);
        }
        AnalyticsTracker.getInstance().trackEvent("Sub Lesson Complete", mapAmp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the share page (request 161) closes this screen; any other result
        // leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 161) {
                finish();
            }
        }
    }
}
