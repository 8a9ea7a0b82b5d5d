/*
 * Connects ParentingRoadMapActivity's view fields and click handlers to views in its layout
 * through ButterKnife helpers, and later detaches them. The constructor looks up each required
 * view by id in the source view, casts it to the field's type and assigns it on the activity. For
 * clickable views it also keeps the view locally and attaches a DebouncingOnClickListener that
 * calls the matching activity method. unbind reverses this: it nulls the activity fields, removes
 * each stored listener and drops the target, and it can succeed only once per binding.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.TranslateImageView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

public class ParentingRoadMapActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind and null afterwards, which is how a second unbind is detected.
     */
    private ParentingRoadMapActivity target;

    /**
     * Each clickable view is kept here only so unbind can remove its listener; the back icon has
     * no activity field, so its view is reachable only through viewBackIcon.
     */
    private View viewBuyRoadMap;
    private View viewListenTv;
    private View viewLevel;
    private View viewLeftFindCurrent;
    private View viewRightFindCurrent;
    private View viewBuyOneVOne;
    private View viewTip;
    private View viewBackIcon;

    /**
     * Binds against the window's decor view, so the activity's content view must already be set,
     * otherwise the required lookups fail.
     */
    @UiThread
    public ParentingRoadMapActivity_ViewBinding(ParentingRoadMapActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ParentingRoadMapActivity_ViewBinding(final ParentingRoadMapActivity target, View source) {
        this.target = target;

        // Each findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted description only appears in that error message.
        target.mRecyclerVeiw = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerVeiw'", RecyclerView.class);
        target.mWordText = Utils.findRequiredViewAsType(source, R.id.word_txt, "field 'mWordText'", TextView.class);
        target.mSpeakText = Utils.findRequiredViewAsType(source, R.id.speak_txt, "field 'mSpeakText'", TextView.class);
        target.mPhonicsTxt = Utils.findRequiredViewAsType(source, R.id.phonics_txt, "field 'mPhonicsTxt'", TextView.class);
        target.mWordIcon = Utils.findRequiredViewAsType(source, R.id.word_icon, "field 'mWordIcon'", ImageView.class);
        target.mSpeakIcon = Utils.findRequiredViewAsType(source, R.id.speak_icon, "field 'mSpeakIcon'", ImageView.class);
        target.mPhonicsIcon = Utils.findRequiredViewAsType(source, R.id.phonics_icon, "field 'mPhonicsIcon'", ImageView.class);
        target.mNewRoadMapRoot = Utils.findRequiredViewAsType(source, R.id.new_roadmap_root, "field 'mNewRoadMapRoot'", SuperView.class);
        target.mLessonTypeTxt = Utils.findRequiredViewAsType(source, R.id.lesson_type_txt, "field 'mLessonTypeTxt'", TextView.class);
        target.mCurrentCourse = Utils.findRequiredViewAsType(source, R.id.current_course, "field 'mCurrentCourse'", TextView.class);
        target.mTotalCourse = Utils.findRequiredViewAsType(source, R.id.total_course, "field 'mTotalCourse'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", MagicProgressBar.class);
        target.mRoadMapBgBelow = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_iv_below, "field 'mRoadMapBgBelow'", TranslateImageView.class);
        target.mWordContainer = Utils.findRequiredViewAsType(source, R.id.word_container, "field 'mWordContainer'", RelativeLayout.class);
        target.mSpeakContainer = Utils.findRequiredViewAsType(source, R.id.speak_container, "field 'mSpeakContainer'", RelativeLayout.class);
        target.mPhonicsContainer = Utils.findRequiredViewAsType(source, R.id.phonics_container, "field 'mPhonicsContainer'", RelativeLayout.class);
        // Clickable views are fetched first as a plain View, so the same reference can be cast
        // into the activity field and also kept for clearing its listener.
        View view = Utils.findRequiredView(source, R.id.buy_road_map, "field 'mBuyAll' and method 'onBuyAll'");
        target.mBuyAll = Utils.castView(view, R.id.buy_road_map, "field 'mBuyAll'", TextView.class);
        viewBuyRoadMap = view;
        // The debouncing listener drops rapid repeated clicks, so a double tap runs onBuyAll once
        // rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBuyAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.left_find_current, "field 'mLeftFindCurrent' and method 'findLeftCurrent'");
        target.mLeftFindCurrent = Utils.castView(view, R.id.left_find_current, "field 'mLeftFindCurrent'", RelativeLayout.class);
        viewLeftFindCurrent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.findLeftCurrent();
            }
        });
        target.mLeftBabyIv = Utils.findRequiredViewAsType(source, R.id.left_baby_iv, "field 'mLeftBabyIv'", ImageView.class);
        target.mRightBabyIv = Utils.findRequiredViewAsType(source, R.id.right_baby_iv, "field 'mRightBabyIv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.right_find_current, "field 'mRightFindCurrent' and method 'findRightCurrent'");
        target.mRightFindCurrent = Utils.castView(view, R.id.right_find_current, "field 'mRightFindCurrent'", RelativeLayout.class);
        viewRightFindCurrent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.findRightCurrent();
            }
        });
        view = Utils.findRequiredView(source, R.id.buy_one_v_one, "field 'mBuyOneVOne' and method 'onBuyOneVOne'");
        target.mBuyOneVOne = Utils.castView(view, R.id.buy_one_v_one, "field 'mBuyOneVOne'", TextView.class);
        viewBuyOneVOne = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBuyOneVOne();
            }
        });
        target.mTopContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'mTopContainer'", RelativeLayout.class);
        target.mStatusContainer = Utils.findRequiredViewAsType(source, R.id.status_container, "field 'mStatusContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tip, "field 'mTip' and method 'onClickTip'");
        target.mTip = Utils.castView(view, R.id.tip, "field 'mTip'", TextView.class);
        viewTip = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickTip();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mCiteBearIv = Utils.findRequiredViewAsType(source, R.id.cite_bear_iv, "field 'mCiteBearIv'", ImageView.class);
        target.mLoadingProgressContainer = Utils.findRequiredViewAsType(source, R.id.loading_progress_container, "field 'mLoadingProgressContainer'", RelativeLayout.class);
        target.mRoadmapBgRv = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_rv, "field 'mRoadmapBgRv'", RecyclerView.class);
        // Assigned without a cast, so the activity field holds it as a plain View.
        view = Utils.findRequiredView(source, R.id.listen_tv, "field 'mListenTv' and method 'gotoAudioPlay'");
        target.mListenTv = view;
        viewListenTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.gotoAudioPlay();
            }
        });
        view = Utils.findRequiredView(source, R.id.level, "field 'mLevel' and method 'onClickLvBtn'");
        target.mLevel = Utils.castView(view, R.id.level, "field 'mLevel'", TextView.class);
        viewLevel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickLvBtn();
            }
        });
        // This view is bound only to a click method, with no activity field, so the stored
        // viewBackIcon is the only reference used to clear it.
        view = Utils.findRequiredView(source, com.alvetro.sgqbniuwa.R.id.back_icon, "method 'onBackIconClick'");
        viewBackIcon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBackIconClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ParentingRoadMapActivity target = this.target;
        // A second call finds target already null and throws, so each binding can be released only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping this reference means the binding object no longer keeps the activity reachable.
        this.target = null;

        // These are the same fields the constructor assigned; a field added to one list must also
        // be added to the other.
        target.mRecyclerVeiw = null;
        target.mWordText = null;
        target.mSpeakText = null;
        target.mPhonicsTxt = null;
        target.mWordIcon = null;
        target.mSpeakIcon = null;
        target.mPhonicsIcon = null;
        target.mNewRoadMapRoot = null;
        target.mLessonTypeTxt = null;
        target.mCurrentCourse = null;
        target.mTotalCourse = null;
        target.mProgressBar = null;
        target.mRoadMapBgBelow = null;
        target.mWordContainer = null;
        target.mSpeakContainer = null;
        target.mPhonicsContainer = null;
        target.mBuyAll = null;
        target.mLeftFindCurrent = null;
        target.mLeftBabyIv = null;
        target.mRightBabyIv = null;
        target.mRightFindCurrent = null;
        target.mBuyOneVOne = null;
        target.mTopContainer = null;
        target.mStatusContainer = null;
        target.mTip = null;
        target.mTitle = null;
        target.mCiteBearIv = null;
        target.mLoadingProgressContainer = null;
        target.mRoadmapBgRv = null;
        target.mListenTv = null;
        target.mLevel = null;

        // Listeners are removed before the references are dropped, because each anonymous listener
        // holds the activity and would otherwise keep it reachable through its view.
        viewBuyRoadMap.setOnClickListener(null);
        viewBuyRoadMap = null;
        viewLeftFindCurrent.setOnClickListener(null);
        viewLeftFindCurrent = null;
        viewRightFindCurrent.setOnClickListener(null);
        viewRightFindCurrent = null;
        viewBuyOneVOne.setOnClickListener(null);
        viewBuyOneVOne = null;
        viewTip.setOnClickListener(null);
        viewTip = null;
        viewListenTv.setOnClickListener(null);
        viewListenTv = null;
        viewLevel.setOnClickListener(null);
        viewLevel = null;
        viewBackIcon.setOnClickListener(null);
        viewBackIcon = null;
    }
}
