/*
 * Shows one order's receiver, number, date, item and amounts. The base class builds the presenter
 * through createPresenter. onCreate hands it the arguments that the activity filled with the order
 * id, and onViewCreated starts the request after init has bound every view, so showData finds its
 * views in place. The error page's refresh button repeats the request. Clicks copy the order
 * number or open the logistics page with the presenter's order id.
 */
package com.alvetro.niuwa.module.order.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.OrderDetailTemplate;
import com.alvetro.niuwa.module.order.LogisticsActivity;
import com.alvetro.niuwa.module.order.contact.OrderDetailContract;
import com.alvetro.niuwa.module.order.presenter.OrderDetailPresenter;
import com.alvetro.niuwa.dialog.ConnectUsDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailFragment extends BaseMvpFragment<OrderDetailPresenter, OrderDetailContract.View> implements View.OnClickListener, OnErrorClickListener, OrderDetailContract.View {
    public final static String TAG = OrderDetailFragment.class.getSimpleName();
    /**
     * Used both to find this fragment in the manager and as its back-stack name;
     * findOrCreateFragment depends on it matching the tag used when the fragment is added.
     */
    public static final String FRAGMENT_TAG = OrderDetailFragment.class.getCanonicalName();

    private SuperView mSuperView;
    private TextView mName;
    private TextView mPhoneNum;
    private TextView mAddress;
    private TextView mOrderNumberTv;
    private TextView mDateTv;
    private Button mCopyBt;

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mCount;

    private TextView mMoneyTxt;
    private TextView mFreightMoney;
    private TextView mTotalMoney;
    private TextView mAddAddressTv;
    private TextView mConnectUsTxt;
    private TextView mRemarkTv;
    private View mDescContainer;
    private Button mGoLogisticsBtn;
    private ConnectUsDialog mConnectUsDialog;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, such as one restored after
     * recreation, so the caller reuses it; a new, unattached fragment is created only when none is
     * found.
     */
    public static OrderDetailFragment findOrCreateFragment(FragmentManager fm) {
        OrderDetailFragment fragment = (OrderDetailFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new OrderDetailFragment();
        }
        return fragment;
    }

    @Override
    protected OrderDetailPresenter createPresenter() {
        return new OrderDetailPresenter();
    }

    @Override
    protected OrderDetailContract.View getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments carry the order id under "order_id" as put by the hosting activity; they
        // are null if the fragment was never given any.
        getPresenter().init(arguments);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View mRootView = inflater.inflate(R.layout.fragment_order_detail,null);
        init(mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is made only after onCreateView ran init, so every field that showData
        // writes is already bound.
        getPresenter().requestServer();
    }

    private void init(View mRootView) {

        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
        // The SuperView's error page reports its refresh and back buttons to this fragment.
        mSuperView.setOnErrorClickListener(this);
        mName = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.name);
        mPhoneNum = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.phone_num);
        mAddress = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.address);
        mOrderNumberTv = (TextView) mRootView.findViewById(R.id.order_number);
        mDateTv = (TextView) mRootView.findViewById(R.id.order_date);

        mCopyBt = (Button) mRootView.findViewById(R.id.order_copy);
        mCopyBt.setOnClickListener(this);


        mIcon = (ImageView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
        mTitle = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.ttl);
        mPrice = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.price);

        mCount = (TextView) mRootView.findViewById(R.id.count);

        mMoneyTxt = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.story_money_txt);
        mFreightMoney = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.freight_money);
        mTotalMoney = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.total_money_txt);

        mAddAddressTv = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.add_address_tv);

        mRemarkTv = (TextView) mRootView.findViewById(R.id.remark_txt_content);

        mDescContainer = mRootView.findViewById(R.id.desc_container);
        mDescContainer.setOnClickListener(this);

        mGoLogisticsBtn = (Button) mRootView.findViewById(R.id.btn_go_Logistics);
        mGoLogisticsBtn.setOnClickListener(this);
    }


    @Override
    public void showData(OrderDetailTemplate.DataBean data) {

        OrderDetailTemplate.DataBean.ReceiverBean receiver = data.getReceiver();
        if (receiver != null) {
            // A null receiver leaves these three fields as laid out; an empty name or address
            // shows a dash placeholder, while the phone is set as received.
            mName.setText(TextUtils.isEmpty(receiver.getName()) ? "—————" : receiver.getName());
            mPhoneNum.setText(receiver.getTel());
            mAddress.setText(TextUtils.isEmpty(receiver.getAddr()) ? "—————" : receiver.getAddr());

        }

        mOrderNumberTv.setText(data.getOid());

        // The ISO creation time is converted to epoch millis and shown as year/month/day
        // hour:minute:second in the device's default time zone.
        long time = DateUtils.parseIsoToMillis(data.getCts());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String dateText = dateFormat.format(new Date(time));
        mDateTv.setText(dateText);

        OrderDetailTemplate.DataBean.ItemBean item = data.getItem();
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.getThmb(), mIcon, ImageOptionsProvider.getInstance().getDisplayOptions());
            mTitle.setText(item.getTtl());
            mPrice.setText(item.getPrice());
            // The quantity is prefixed with a spaced x, e.g. a quantity of 3 shows " x 3".
            mCount.setText(" x " + item.getQuantity());
        }
        // The comment and the three amounts are set whether or not the item was present.
        mRemarkTv.setText(data.getComment());

        mMoneyTxt.setText(data.getTotal());
        mFreightMoney.setText(data.getShipping());
        mTotalMoney.setText(data.getSum());

    }

    @Override
    public void showError() {

    }

    @Override
    public void onRefreshButtonClick() {
        // Retries the same request the view made on creation.
        getPresenter().requestServer();
    }

    @Override
    public void onErrorPageBackBtnClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_copy:
                // Copies whatever the number field currently shows; an empty field copies nothing
                // and shows no toast.
                String number = mOrderNumberTv.getText().toString();
                if(!TextUtils.isEmpty(number))
                {
                    ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Places the number on the system clipboard as plain text.
                    cm.setText(number);
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.desc_container:
                goGoods();

                break;

            case R.id.btn_go_Logistics:
                goLogistics();
                break;
        }

    }


    private void goLogistics() {
        // The id comes from the presenter, not from the view; an empty id starts nothing.
        String orderId = getPresenter().getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            Intent intent = new Intent(getContext(), LogisticsActivity.class);
            // Passed under the same "order_id" extra key this module uses to launch the detail
            // activity.
            intent.putExtra("order_id", orderId);
            startActivity(intent);

        }
    }

    private void goGoods() {

    }


}
