/*
 * Fetches one order's logistics in onCreate and fills the header views and the trace list from the
 * reply. The request runs on the io scheduler, its result arrives on the main thread, and it is
 * kept in the activity's subscriptions. showLogistics swaps in the new trace list and redraws the
 * list. A network error only writes the error tip into the hint view and leaves the shipper, the
 * code and the list empty. The back button finishes the screen.
 */
package com.alvetro.niuwa.module.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.LogisticsBean;
import com.alvetro.niuwa.logic.network.json.LogisticsTemplate;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shipping of one order ("order_id" extra): the carrier, the waybill number, the server's hint
 * and the tracking steps.
 */
public class LogisticsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mShipper;
    private TextView mCode;
    private TextView mHint;
    private TraceAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        findViewById(R.id.action_back).setOnClickListener(this);
        mShipper = (TextView) findViewById(R.id.logistics_shipper);
        mCode = (TextView) findViewById(R.id.logistics_code);
        mHint = (TextView) findViewById(R.id.logistics_hint);
        mAdapter = new TraceAdapter();
        ((ListView) findViewById(R.id.logistics_traces)).setAdapter(mAdapter);
        // Nothing is kept in saved state, so the request is sent again on every creation,
        // including after a rotation.
        requestLogistics(getIntent().getStringExtra("order_id"));
    }

    private void requestLogistics(String orderId) {
        getSubscriptions().add(ApiClient.getInstance().apiService().fetchLogistics(orderId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LogisticsTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mHint.setText(R.string.network_error_tips);
                    }

                    @Override
                    public void onNext(LogisticsTemplate template) {
                        // A reply without a template or data changes nothing on screen and shows
                        // no error.
                        if (template != null && template.data != null) {
                            showLogistics(template.data);
                        }
                    }
                }));
    }

    private void showLogistics(LogisticsBean data) {
        mShipper.setText(data.getShipper());
        mCode.setText(data.getLogisticscode());
        mHint.setText(data.getHint());
        // A null or empty hint hides the view. A hint view that onError made visible with the
        // error tip is hidden again by a later reply without a hint.
        mHint.setVisibility(TextUtils.isEmpty(data.getHint()) ? View.GONE : View.VISIBLE);
        // A null trace list becomes an empty one, because getCount calls size on mTraces and must
        // never see null.
        mAdapter.mTraces = data.getTraces() != null ? data.getTraces() : new ArrayList<LogisticsBean.TracesBean>();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }

    /**
     * Shows one row per trace. The activity replaces mTraces wholesale and then calls
     * notifyDataSetChanged, so the list starts out empty rather than null.
     */
    private class TraceAdapter extends BaseAdapter {

        List<LogisticsBean.TracesBean> mTraces = new ArrayList<>();

        @Override
        public int getCount() {
            return mTraces.size();
        }

        @Override
        public Object getItem(int position) {
            return mTraces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row from the ListView is reused as is; only its two texts are bound
            // again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_logistics_trace, parent, false);
            }
            LogisticsBean.TracesBean trace = mTraces.get(position);
            ((TextView) convertView.findViewById(R.id.trace_station)).setText(trace.getAcceptStation());
            ((TextView) convertView.findViewById(R.id.trace_time)).setText(trace.getAcceptTime());
            return convertView;
        }
    }
}
