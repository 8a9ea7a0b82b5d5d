/*
 * Shows purchased system courses and, for members, a header with membership status and a renew or
 * open button. onCreateView builds the list and adapter and sets up the header from cached user
 * info. onActivityCreated fetches the course list, and each onResume while visible refetches user
 * info to update both the header and the rows' text. Header updates do nothing until
 * initMembership has inflated the header.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.SystemCourseTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PurchasedSystemGoodsFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = PurchasedStoryGoodsFragment.class.getCanonicalName();
    private View mRootView;
    private PullToRefreshListView mListView;
    private SuperView mSuperView;
    private PurchasedSystemGoodsAdapter mAdapter;
    /**
     * Inflated lazily by initMembership and reused afterwards; it stays null if the user was not a
     * member whenever initMembership ran.
     */
    private RelativeLayout mHeadView;
    private TextView mHeadTtl;
    private TextView mBtnPurchase;
    private TextView mValidity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initMembership must run after initView, because it reads mListView's refreshable view to
        // attach the header.
        mRootView = inflater.inflate(R.layout.fragment_purchased_system_layout, null);
        initView();
        setAdapter();
        initMembership();
        return mRootView;
    }

    private void initMembership() {
        // Only members get the header; for anyone else, an existing header is removed from the
        // list.
        if (UserInfoManager.getInstance().isMember()) {
            if (mHeadView == null) {
                mHeadView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.purchase_systems_head, null);
                mHeadTtl = (TextView) mHeadView.findViewById(R.id.title);
                mValidity = (TextView) mHeadView.findViewById(R.id.validity);
                mBtnPurchase = (TextView) mHeadView.findViewById(R.id.btn_purchase);
                mBtnPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goRenewal();
                    }
                });
            }
            // Adds the header only when the list has at most one header and this one is not
            // attached anywhere, so repeated view creation does not add it twice.
            if (((ListView) mListView.getRefreshableView()).getHeaderViewsCount() <= 1 && mHeadView.getParent() == null) {
                ((ListView) mListView.getRefreshableView()).addHeaderView(mHeadView);
            }
            // Fills the header from the cached status and duets before fresh user info arrives in
            // onResume.
            String member = UserInfoManager.getInstance().getMembershipStatus();
            String duets = UserInfoManager.getInstance().getDuets();
            refreshMembership(member, duets);
        } else {
            if (mHeadView != null) {
                ((ListView) mListView.getRefreshableView()).removeHeaderView(mHeadView);
            }
        }
    }

    /**
     * Maps the status to header texts. "valid" shows the renewal label with duets as validity;
     * "expired" shows renewal with no validity; "empty" shows the open label. Any other status
     * blanks all three.
     */
    private void refreshMembership(String member, String duets) {
        if (mHeadView != null) {
            if ("valid".equals(member)) {
                mHeadTtl.setText(R.string.membership_valid);
                mBtnPurchase.setText(R.string.membership_renewal);
                mValidity.setText(duets);
            } else if ("expired".equals(member)) {
                mHeadTtl.setText(R.string.membership_expired_vip);
                mBtnPurchase.setText(R.string.membership_renewal);
                mValidity.setText("");
            } else if ("empty".equals(member)) {
                mHeadTtl.setText(R.string.membership_empty);
                mBtnPurchase.setText(R.string.membership_open);
                mValidity.setText("");
            } else {
                mHeadTtl.setText("");
                mBtnPurchase.setText("");
                mValidity.setText("");
            }
        }
    }

    private void goRenewal() {
        BuyUtil.goMemberRenewal(getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The course list is requested here, once per activity creation; onResume refreshes only
        // membership.
        requestServer();
    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
    }

    private void setAdapter() {
        mAdapter = new PurchasedSystemGoodsAdapter(getContext());
        mListView.setAdapter(mAdapter);
    }

    private void requestServer() {
        // Requests page 0 of the "newacademy" category, with results delivered on the main thread.
        // A response without data, or an error, leaves the list as it was.
        mSubscriptions.add(ApiClient.getInstance().apiService()
                .getPurchasedSystemCourses(0, "newacademy")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        SystemCourseTemplate template = (SystemCourseTemplate) o;
                        if (template != null && template.data != null) {
                            mAdapter.updateData(template.data);
                            // updateMember runs after updateData, so the new rows get the current
                            // status text before the single notify.
                            mAdapter.updateMember();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while the fragment's user-visible hint is true.
        if (getUserVisibleHint()) {
            String uid = UserInfoManager.getInstance().getUserId();
            // If user info does not arrive within 3 seconds, timeout sends an error to onError,
            // which does nothing, so the header and rows keep their current text.
            getSubscriptions().add(ApiClient.getInstance().apiService()
                    .getUserInfo(uid)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .timeout(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            UserInfoTemplate userInfoTemplate = (UserInfoTemplate) o;
                            if (userInfoTemplate != null && userInfoTemplate.data != null && userInfoTemplate.data.membership != null) {
                                // The header uses the status from this response, but updateMember
                                // reads UserInfoManager's stored status, so the rows show whatever
                                // that cache holds.
                                refreshMembership(userInfoTemplate.data.membership.status, userInfoTemplate.data.membership.duets);
                                mAdapter.updateMember();
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }));
        }
    }
}
