/*
 * Shows a horizontal strip of course levels for switching the chosen baby's roadmap. onCreate
 * reads the type, server level and source from the arguments, derives the current level info, logs
 * a view event and builds the item list. onCreateView hands that list to LevelAdapter and then
 * scrolls to the current level. A child tap sends the chosen level code to the server; on a
 * non-null reply the fragment shows a message, finishes its activity and starts the roadmap
 * activity for that level. mType picks the MC or Phonics background and analytics labels, while
 * mServerLv picks which level list is built.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.LevelTemplete;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class LevelChoiceFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener {

    public static final String TAG = LevelChoiceFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = LevelChoiceFragment.class.getCanonicalName();

    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    /**
     * Built in onCreate before any view exists; the adapter is given this same list.
     */
    private List<LevelItem> mData;
    private View mRootView;
    /**
     * Derived from mServerLv; getCurrent reads its lv label to find the starting position.
     */
    private LevelItem.LevelInfo mLevelInfo;
    private String mServerLv;
    private String mType;
    private String mSource;
    /**
     * switchLevel uses this to drop a tap that comes too soon after the previous one.
     */
    ClickManager mClickManager = new ClickManager();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because getLevelInfo, reportAmplitude and processData all read the
        // fields it sets; mLevelInfo in turn must be set before processData, whose getCurrent
        // reads it.
        handleIntent();
        mLevelInfo = LevelItem.getLevelInfo(mServerLv);
        reportAmplitude();

        processData();
    }

    private void processData() {
        mData = new ArrayList<>();
        // Every item gets the same current index, so LevelAdapter can compare it with each
        // holder's layout position.
        int current = getCurrent();
        //后端返回空的情况下，就默认加载自然拼读的路线
        if (TextUtils.isEmpty(mServerLv) || !LevelItem.isMc(mServerLv)) {
            mData.add(new LevelItem("L1PH", current).setLV("Lv1"));
            mData.add(new LevelItem("L2PH", current).setLV("Lv2"));
            mData.add(new LevelItem("L3PH", current).setLV("Lv3"));
            mData.add(new LevelItem("L4PH", current).setLV("Lv4"));
        } else {
            mData.add(new LevelItem("B1MC", current).setLV("B1"));
            mData.add(new LevelItem("B2MC", current).setLV("B2"));
            mData.add(new LevelItem("L1MC", current).setLV("Lv1"));
            mData.add(new LevelItem("L2MC", current).setLV("Lv2"));
            mData.add(new LevelItem("L3MC", current).setLV("Lv3"));
            mData.add(new LevelItem("L4MC", current).setLV("Lv4"));
        }
    }

    /**
     * The label comes from mType, while the list built in processData depends on mServerLv.
     */
    private void reportAmplitude() {
        Map<String, Object> amplitudeData = new HashMap<String, Object>();
        if (isMc()) {
            amplitudeData.put("Type", "MC");
        } else {
            amplitudeData.put("Type", "Phonics");
        }
        AnalyticsTracker.getInstance().trackEvent("Roadmap Change View", amplitudeData);
    }

    /**
     * Without arguments all three fields stay null: processData then builds the PH list and isMc
     * returns false.
     */
    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString("type");
            mServerLv = bundle.getString("server_lv");
            mSource = bundle.getString("SOURCE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_level_choice, container, false);
        ButterKnife.bind(this, mRootView);
        setAdapter();
        setBg();

        // Posting delays the scroll until after the view is attached and laid out; the null check
        // skips it if the field has been cleared.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                if (null != mRecyclerView) {
                    mRecyclerView.scrollToPosition(getCurrent());
                }
            }
        });

        return mRootView;
    }

    private void setAdapter() {
        // Card width follows whether mServerLv is MC, matching the list processData built.
        LevelAdapter levelAdapter = new LevelAdapter(mData, LevelItem.isMc(mServerLv));
        levelAdapter.setOnItemChildClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(levelAdapter);
    }

    private void setBg() {
        if (isMc()) {
            mRootView.setBackground(getResources().getDrawable(R.drawable.bg_mc));
        } else {
            mRootView.setBackground(getResources().getDrawable(R.drawable.bg_ph));
        }
    }

    /**
     * Maps the level label in mLevelInfo to a list index, returning 0 when the server level is
     * empty, the info is missing or the label is unknown. For an MC level, "Level 1" maps to 2
     * because B1 and B2 fill the first two slots; for PH, "Level 1" maps to 0.
     */
    private int getCurrent() {
        int loc = 0;
        if (!TextUtils.isEmpty(mServerLv) && mLevelInfo != null) {
            if (LevelItem.isMc(mServerLv)) {
                int pos = -1;
                switch (mLevelInfo.lv) {
                    case "B1":
                        pos = 0;
                        break;
                    case "B2":
                        pos = 1;
                        break;
                    case "Level 1":
                        pos = 2;
                        break;
                    case "Level 2":
                        pos = 3;
                        break;
                    case "Level 3":
                        pos = 4;
                        break;
                    case "Level 4":
                        pos = 5;
                        break;
                    default:
                        break;
                }

                // Copies pos into loc only for known values, so an unmatched label (pos -1) leaves
                // loc at 0.
                switch (pos) {
                    case 0:
                        loc = 0;
                        break;
                    case 1:
                        loc = 1;
                        break;
                    case 2:
                        loc = 2;
                        break;
                    case 3:
                        loc = 3;
                        break;
                    case 4:
                        loc = 4;
                        break;
                    case 5:
                        loc = 5;
                        break;
                    default:
                        break;
                }
            } else {
                int pos = -1;
                switch (mLevelInfo.lv) {
                    case "Level 1":
                        pos = 0;
                        break;
                    case "Level 2":
                        pos = 1;
                        break;
                    case "Level 3":
                        pos = 2;
                        break;
                    case "Level 4":
                        pos = 3;
                        break;
                    default:
                        break;
                }

                // Same mapping for the four PH slots; an unknown label leaves loc at 0.
                switch (pos) {
                    case 0:
                        loc = 0;
                        break;
                    case 1:
                        loc = 1;
                        break;
                    case 2:
                        loc = 2;
                        break;
                    case 3:
                        loc = 3;
                        break;
                    default:
                        break;
                }
            }
        }
        return loc;
    }

    private boolean isMc() {
        return LessonType.MC.equals(mType);
    }

    @OnClick(R.id.back)
    public void onBack() {
        // The back stack is popped only while the host activity exists and is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * lv is the tapped item's level code, such as L2PH; type is passed on unchanged to the
     * activity started after the switch.
     */
    private void switchLevel(final String lv, final String type) {
        // A fast repeat tap returns before any analytics event or request.
        if (mClickManager.isFastClick()) {return;}
        final LevelItem.LevelInfo levelInfo = LevelItem.getLevelInfo(lv);
        if (levelInfo != null) {
            reportClickAmplitude(levelInfo.lv);
        }
        // The request body is the chosen baby id and the target level code, serialized to JSON by
        // generateRequestBody.
        LevelTemplete levelTemplete = new LevelTemplete();
        levelTemplete.bid = UserInfoManager.getInstance().getChosenBabyId();
        levelTemplete.lv = lv;

        // The call runs on the IO scheduler and delivers on the main thread; adding it to
        // getSubscriptions ties it to the fragment's subscription list.
        getSubscriptions().add(ApiClient.getInstance().apiService().switchLessonRoadmap(generateRequestBody(levelTemplete))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The reply is cast to JsonObject; any other type throws
                        // ClassCastException here.
                        onLevelSwitched((JsonObject) o);
                    }

                    public void onLevelSwitched(JsonObject o) {
                        // A null reply does nothing. When levelInfo is null only the message is
                        // skipped, and finishing and navigation still happen.
                        if (o != null) {
                            if (levelInfo != null) {
                                String msg = "";
                                // B1 and B2 get fixed age-range messages; other MC codes and PH
                                // codes append the level label.
                                if (LevelItem.isMc(lv)) {
                                    if (LevelItem.isB1MC(lv)) {
                                        msg = "您已经切换到种子路线0-1岁";
                                    } else if (LevelItem.isB2MC(lv)){
                                        msg = "您已经切换到萌芽路线1-2岁";
                                    } else {
                                        msg = "您已切换到主线课程 "
                                                + levelInfo.lv;
                                    }
                                } else if (LevelItem.isPH(lv)) {
                                    msg = "您已切换到自然拼读 "
                                            + levelInfo.lv;
                                }
                                SystemMsgService.show(msg);
                            }

                            //切换成功后，再切换页
                            //首先finish当前页
                            getActivity().finish();

                            //开启相应的页

                            //根据新的规则决策应该打开哪个Activity
                            if(LevelItem.isNewRoadMap(lv)) {
                                // The new-roadmap check runs first, so a code that also counts as
                                // B1 or B2 opens NewRoadMapActivity; a code matching none of the
                                // three starts no activity after this one finishes.
                                Intent intent = new Intent(AppContext.getContext(), NewRoadMapActivity.class);
                                // The start goes through AppContext's context rather than the
                                // activity that was just finished, hence FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("type", type);
                                intent.putExtra("server_lv", lv);
                                AppContext.getContext().startActivity(intent);
                            }else if(LevelItem.isB1MC(lv)){
                                Intent intent = new Intent(AppContext.getContext(), BabyRoadmapActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("type", type);
                                intent.putExtra("server_lv", lv);
                                AppContext.getContext().startActivity(intent);
                            }else if(LevelItem.isB2MC(lv)){
                                Intent intent = new Intent(AppContext.getContext(), ParentingRoadMapActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("type", type);
                                intent.putExtra("server_lv", lv);
                                AppContext.getContext().startActivity(intent);
                            }
                        }
                    }
                })
        );

    }

    /**
     * Prefixes the level label with MC or Phonics based on mType and attaches the source taken
     * from the arguments.
     */
    private void reportClickAmplitude(String string) {
        Map<String, Object> amplitudeData = new HashMap<String, Object>();
        if (isMc()) {
            amplitudeData.put("Type", "MC " + string);
        } else {
            amplitudeData.put("Type", "Phonics " + string);
        }
        amplitudeData.put("Source", mSource);
        AnalyticsTracker.getInstance().trackEvent("Roadmap Change Click", amplitudeData);
    }

    private RequestBody generateRequestBody(LevelTemplete data) {
        String json = JsonHelper.toJson(data);
        RequestBody jsonBody = JsonRequestBodies.toJsonBody(json);
        return jsonBody;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        List<LevelItem> lData = adapter.getData();
        if (!CollectionUtils.isEmpty(lData)) {
            LevelItem item = lData.get(position);
            // L4MC and L4PH are not selectable and only show a coming-soon message; every other
            // level is sent to switchLevel with this fragment's mType.
            if (item != null && "L4MC".equals(item.type) || "L4PH".equals(item.type)) {
                SystemMsgService.show("敬请期待");
            } else {
                switchLevel(item.type, mType);
            }
        }
    }
}
