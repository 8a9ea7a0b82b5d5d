/*
 * Shows a detailed MC or phonics lesson report as a vertical list. onCreate binds the views, reads
 * the report type, id and level from the launching intent, sets the title, and installs the list
 * adapter. It then asks the presenter for data and logs an analytics event. The presenter hands
 * results back through showData, which forwards them to the adapter created in initView.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;
import com.alvetro.sgqbniuwa.R;

import java.util.List;

public class MCPhonicsReportDetailActivity extends BaseMvpActivity<MCPhonicsReportDetailPresenter, MCPhonicsReportDetailUi> implements MCPhonicsReportDetailUi {

    /**
     * These two values are compared against the "typ" intent extra to choose the title, the
     * analytics event and the adapter mode.
     */
    public static final String REPORT_DETAIL_TYPE_MC = "MC";

    public static final String REPORT_DETAIL_TYPE_PH = "PH";

    /**
     * mType, mBid and mLv are each set once by handleIntent. Each one is null when its extra is
     * absent, which the constant-first equals calls below tolerate.
     */
    private String mType;

    private String mBid;

    private String mLv;

    @BindView(com.alvetro.niuwa.R.id.top_bar_title)
    TextView topBarTitle;

    @BindView(R.id.back_icon)
    ImageView backIcon;

    @BindView(com.alvetro.niuwa.R.id.report_recycler_view)
    RecyclerView reportRecyclerView;

    /**
     * Created in initView and used afterwards by showData and by ItemSpacingDecoration.
     */
    private MCPhonicsReportDetailAdapter mAdapter;

    @Override
    protected MCPhonicsReportDetailPresenter createPresenter() {
        return new MCPhonicsReportDetailPresenter();
    }

    @Override
    protected MCPhonicsReportDetailUi getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.alvetro.niuwa.R.layout.activity_mcphonics_report_detail);
        // Views must be bound before initView writes to topBarTitle. handleIntent must also run
        // before initView and requestServer, which read the extras.
        ButterKnife.bind(this);
        handleIntent();
        initView();
        // Runs after initView, so mAdapter already exists when the presenter delivers data through
        // showData.
        requestServer();
        reportAmplitude();
    }

    private void requestServer() {
        getPresenter().requestServer(mBid, mType, mLv);
    }

    private void handleIntent() {
        mType = getIntent().getStringExtra("typ");
        mBid = getIntent().getStringExtra("bid");
        mLv = getIntent().getStringExtra("lv");
    }

    private void reportAmplitude() {
        String event;
        // Any type other than "MC", null included, logs the phonics event.
        if (REPORT_DETAIL_TYPE_MC.equals(mType)) {
            event = "MC Outline View";
        } else {
            event = "Phonics Outline View";
        }
        AnalyticsTracker.getInstance().trackEvent(event);
    }

    /**
     * MC levels that LvTypeUtil classes as B1 or B2 get fixed titles. Other MC levels and all PH
     * levels insert the level string, after StringUtils.stripNonDigits, into a format string. A
     * type that is neither MC nor PH leaves the title unset.
     */
    private void initView() {
        if (REPORT_DETAIL_TYPE_MC.equals(mType)) {
            if (LvTypeUtil.isB1MC(mLv)) {
                topBarTitle.setText(com.alvetro.niuwa.R.string.kids_parents_report_1);
            } else if (LvTypeUtil.isB2MC(mLv)) {
                topBarTitle.setText(com.alvetro.niuwa.R.string.kids_parents_report_2);
            } else {
                String currentLv = StringUtils.stripNonDigits(mLv);
                String title = String.format(getString(com.alvetro.niuwa.R.string.mc_report_title), currentLv);
                topBarTitle.setText(title);
            }
        } else if (REPORT_DETAIL_TYPE_PH.equals(mType)) {
            String currentLv = StringUtils.stripNonDigits(mLv);
            String title = String.format(getString(com.alvetro.niuwa.R.string.phonics_report_title), currentLv);
            topBarTitle.setText(title);
        }

        reportRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        reportRecyclerView.addItemDecoration(new ItemSpacingDecoration());
        mAdapter = new MCPhonicsReportDetailAdapter(this, mType, mLv);
        reportRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showData(List<LessonReportDetailTemplate.DataBean> data) {
        mAdapter.update(data);
    }

    @OnClick({R.id.back_icon})
    public void onBack() {
        finish();
    }

    /**
     * Being an inner class, it reads the activity's mAdapter to know the current item count.
     */
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemCount = mAdapter.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // Adds 15dp below every item except the last. For example, with 4 items, positions 0
            // to 2 get spacing and position 3 gets none. A view with no adapter position (-1) also
            // gets spacing, unless the adapter is empty.
            if (position != itemCount - 1) {
                outRect.bottom = DensityUtil.dpToPx(15.0F);
            }
        }
    }

}
