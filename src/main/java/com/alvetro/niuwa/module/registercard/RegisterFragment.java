/*
 * Screen showing the user's check-in record as a six-column grid with a status header, footer and
 * share button. On view creation it hides the share button and slogan, asks the presenter to fetch
 * the record and starts listening for bus events. onRequestSuccess fills the header from the
 * template's top and divider sections and wraps each record for RegisterAdapter. Presenter events
 * call goToMobilePage or goToWxBind, which start a binding screen for a result. When that screen
 * returns, onActivityResult hands control back to the presenter, which may call exit. share()
 * builds the share link and text from the user and last share data.
 */
package com.alvetro.niuwa.module.registercard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.FragmentUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.onboading.WxBindActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterFragment extends BaseMvpFragment<RegisterPresenter,RegisterView> implements RegisterView{

    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    protected RegisterView getUi() {
        return this;
    }
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.share_btn)
    LinearLayout mShareBtn;
    @BindView(R.id.slogan)
    TextView mSlogan;
    public static final String FRAGMENT_TAG = RegisterFragment.class.getCanonicalName();
    public static final String TAG = RegisterFragment.class.getSimpleName();
    /**
     * This and the next code are handled identically when their screens return.
     */
    public static final int REQUEST_CODE_MOBILE_BINDIND = 10086;
    public static final int REQUEST_CODE_WEIXIN_BINDING = 10087;
    /**
     * Item type for every record; it matches the only case RegisterAdapter binds.
     */
    public static final int REGISTER_RECORD = 0;
    private RegisterAdapter mAdapter;
    /**
     * Null until a template with a share section arrives; share() then sends empty content.
     */
    private ClockingRecordTemplete.Share mShare;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, rootView);
        // Both stay hidden until a successful response decides between them from the top status.
        mShareBtn.setVisibility(View.GONE);
        mSlogan.setVisibility(View.GONE);
        getPresenter().requestServer();
        getPresenter().addEventObserver();
        return rootView;
    }

    @Override
    public void onRequestSuccess(ClockingRecordTemplete templete) {

        // Each success builds a new layout manager, header, adapter and footer, so the reload the
        // presenter triggers after binding replaces the list instead of appending to it.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),6);
        mRecyclerView.setLayoutManager(layoutManager);

        // Null when the fragment is no longer attached; the top and divider sections are then
        // skipped.
        View headerView = getHeaderView();
        if(templete.hasTop() && headerView != null){
            TextView topBarTitle = (TextView) headerView.findViewById(R.id.top_bar_title);
            ClockingRecordTemplete.Top top = templete.data.top;
            topBarTitle.setText(top.status);
            TextView title = (TextView) headerView.findViewById(R.id.title);
            title.setText(top.hint);

            TextView subTitle = (TextView) headerView.findViewById(R.id.subTitle);
            if(!TextUtils.isEmpty(top.text)){
                subTitle.setText(top.text);
                subTitle.setVisibility(View.VISIBLE);
            }else
                subTitle.setVisibility(View.GONE);

            reportAmplitude(templete.data.top.rawstatus);
            // A failed status swaps the share button for the slogan; any other status shows the
            // share button and hides the slogan.
            mShareBtn.setVisibility(top.registerFail() ? View.GONE : View.VISIBLE);
            mSlogan.setVisibility(top.registerFail() ? View.VISIBLE : View.GONE);

            if(top.registerSuccess()){
                // The presenter's event handler has no case for this event type, so posting it
                // does not trigger a reload here.
                RxBus.getInstance().post(new SourceEvent(4144));
            }

        }

        if(templete.hasDivider() && headerView != null){
            // The slogan text is set even when the top section left the slogan hidden.
            mSlogan.setText(templete.data.divider.slogan);
            TextView progress = (TextView) headerView.findViewById(R.id.progress);
            // Only the digits of the server's progress string are kept, followed by the day
            // suffix.
            progress.setText(StringUtils.stripNonDigits(templete.data.divider.progress)+"天");
        }

        if(templete.hasRecord()){
            ArrayList<ClockingRecordTemplete.Record> record = templete.data.record;
            MultipleItem<ClockingRecordTemplete.Record> multipleItem;
            List<MultipleItem<ClockingRecordTemplete.Record>> list = new ArrayList<>();
            for (int i = 0; i < record.size(); i++) {
                ClockingRecordTemplete.Record bean = record.get(i);
                // Each record is tagged REGISTER_RECORD so the adapter's type-0 branch styles it.
                multipleItem = new MultipleItem<ClockingRecordTemplete.Record>(REGISTER_RECORD,bean);
                list.add(multipleItem);
            }
            mAdapter = new RegisterAdapter(list,getActivity());
        }else{
            // With no records the grid is empty, but the header and footer are still attached.
            mAdapter = new RegisterAdapter(new ArrayList<MultipleItem<ClockingRecordTemplete.Record>>(),getActivity());
        }

        if(templete.hasShare()){
            mShare = templete.data.share;
        }

        mAdapter.addHeaderView(headerView);

        View footView = getFootView();
        if(footView != null){
            mAdapter.addFooterView(footView);
        }

        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void goToMobilePage() {
        SystemMsgService.show(getString(R.string.clocking_record_mobile_hint));
        // The same hint string is shown as a message and passed to the onboarding intent, tagged
        // with the check-in source.
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(getContext(), R.string.clocking_record_mobile_hint, "CLOCKING_RECORD");
        startActivityForResult(intent, REQUEST_CODE_MOBILE_BINDIND);
    }

    @Override
    public void goToWxBind() {
        // Without WeChat installed, this falls back to mobile binding, so the result returns with
        // the mobile request code.
        if(!AppInstallChecker.getInstance().isWeChatInstalled()){
            goToMobilePage();
            return;
        }

        SystemMsgService.show("请绑定微信才能保存珍贵的学习记录哦");
        Intent intent = new Intent(getContext(), WxBindActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_WEIXIN_BINDING);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and data are ignored: any return from either binding screen counts, and the
        // presenter's bound flag decides whether to leave.
        if (requestCode == REQUEST_CODE_MOBILE_BINDIND || requestCode == REQUEST_CODE_WEIXIN_BINDING) {
            getPresenter().onMobileBinding();
        }
    }

    /**
     * Inflated against the RecyclerView's parent for layout params without attaching; each call
     * returns a new view.
     */
    public View getHeaderView(){
        if(getActivity() != null)
            return getActivity().getLayoutInflater().inflate(R.layout.view_register_header,(ViewGroup)(mRecyclerView.getParent()),false);
        else{
            return null;
        }
    }

    public View getFootView(){
        if(getActivity() != null)
            return getActivity().getLayoutInflater().inflate(R.layout.view_register_footer,(ViewGroup)(mRecyclerView.getParent()),false);
        else{
            return null;
        }
    }

    @OnClick(R.id.answer)
    public void answer(){
        Intent intent = new Intent(getActivity(), InternalWebActivity.class);
        intent.putExtra("key_url",WebUrls.baseUrl+"/checkin-faq.html");
        startActivity(intent);
    }

    @OnClick(R.id.share_btn)
    public void share(){

        UserInfoManager instance = UserInfoManager.getInstance();
        // The user id and chosen baby id are substituted into the share page URL, in that order.
        String url = String.format(WebUrls.baseUrl+"/checkin-share.html?user_id=%s&baby_id=%s",
                instance.getUserId(), instance.getChosenBabyId());

        String defaultContent = "快来跟我们一起学习吧！";
        // Without share data the content is empty, and the fallback text is passed alongside it.
        String content = mShare != null ?
                "我和"+instance.getChosenBabyNick()+"已经在「乐学园」打卡学习"+mShare.totalprogress+"天":"";

        // share target flags
        int switcher = -268435456;
        // Sets the two lowest bits on top of the preset high bits before the value goes to
        // setSwitch.
        switcher = switcher | 1 | 2;

        final FragmentManager fragmentManager = getFragmentManager();
        // An existing share dialog fragment is reused if the manager already holds one.
        ShareDialogFragment sdf = ShareDialogFragment.findOrCreateFragment(fragmentManager);
        sdf.setData("", content, defaultContent, "pid", 13);
        sdf.setSource("Check In");
        sdf.setShareUrl("", url);
        sdf.setSwitch(switcher);
        sdf.show(fragmentManager);
    }

    /**
     * Sends one "Check In View" analytics event with the raw top status under the key "Type".
     */
    private void reportAmplitude(String type){
        Map<String,Object> map = new HashMap<>();
        map.put("Type",type);
        AnalyticsTracker.getInstance().trackEvent("Check In View",map);
    }

    @OnClick(com.alvetro.sgqbniuwa.R.id.back_icon)
    @Override
    public void exit() {
        // Pops this fragment off the back stack; the presenter also calls this after an unfinished
        // binding.
        FragmentUtils.popBackStack(this);
    }


}
