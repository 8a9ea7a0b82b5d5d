/*
 * Sets up the order detail screen. The order id from the launching Intent is reported as a view
 * event and put into the detail fragment's arguments before that fragment is attached. The title
 * bar's back icon and right button are handled here, and refreshTopBarTitle lets other code
 * retitle the bar.
 */
package com.alvetro.niuwa.module.order;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.module.order.fragment.OrderDetailFragment;
import com.alvetro.niuwa.dialog.ConnectUsDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情
 *
 * 定制标题栏，并刷新标题
 */
public class OrderDetailActivity extends BaseActivity  implements View.OnClickListener{

    private ConnectUsDialog mConnectUsDialog ;
    private TextView mTopBar;

    private String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before reportAmplitude, which reads orderId; a missing extra leaves it null.
        handleIntent();
        reportAmplitude();
        setContentView(R.layout.activity_base_right_page);

        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        mTopBar.setText("订单详情");

        ImageView backIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        backIcon.setOnClickListener(this);

        TextView connectUs = (TextView) findViewById(R.id.title_bar_right_button);
        connectUs.setOnClickListener(this);

        // Arguments are set before the transaction so that the fragment's onCreate, which passes
        // them to its presenter, sees the current order id.
        OrderDetailFragment fragment = OrderDetailFragment.findOrCreateFragment(getSupportFragmentManager());
        setArguments(fragment);
        replaceFragment(fragment);

    }

    private void handleIntent() {
        orderId = getIntent().getStringExtra("order_id");
    }

    private void replaceFragment(OrderDetailFragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fragment already in the manager is only shown; a new one is added under FRAGMENT_TAG
        // and put on the back stack under that same name.
        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment,OrderDetailFragment.FRAGMENT_TAG);
            ft.addToBackStack(OrderDetailFragment.FRAGMENT_TAG);
        } else {
            ft.show(fragment);
        }
        // Allows the commit even after the activity state is saved, accepting that this
        // transaction may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void reportAmplitude() {
        Map<String, Object> map = new HashMap<>();
        // The event is sent in every case; the ID key is included only for a non-empty order id.
        if (!TextUtils.isEmpty(orderId))
            map.put("ID", orderId);
        AnalyticsTracker.getInstance().trackEvent("Order Detail View", map);
    }

    private void setArguments(OrderDetailFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", orderId);
        // An active fragment cannot take a new arguments Bundle, so its existing one is
        // overwritten in place; if it has none, the id is not delivered.
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finish();
                break;
            case R.id.title_bar_right_button:
                getConnectUsDialog().show();
                break;
        }
    }

    /**
     * Created once, then reused on later taps.
     */
    public ConnectUsDialog getConnectUsDialog() {
        if(mConnectUsDialog == null){
            mConnectUsDialog = new ConnectUsDialog(this);
        }
        return mConnectUsDialog ;
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment's back-stack entry if there is one; finish then closes the
        // activity in either case.
        super.onBackPressed();
        finish();
    }

    /**
     * Does nothing until onCreate has found the title view.
     */
    public void refreshTopBarTitle(String ttl) {
        if (mTopBar != null)
        mTopBar.setText(ttl);
    }

}
