/*
 * Looks up every view NewRoadMapActivity needs by id, stores each in its field, and wires nine
 * clickable views to handler methods; unbind() reverses all of it. The constructor must run after
 * the activity's content view is set, because lookups start from the source view. unbind() may run
 * only once. The nine clickable views are kept in fields of their own so unbind() can detach their
 * listeners, each of which holds the activity.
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

/**
 * Binds NewRoadMapActivity's views and click handlers (its subclasses use it too), as
 * ButterKnife's generated bindings do.
 */
public class NewRoadMapActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind(); null here means the bindings are already
     * gone.
     */
    private NewRoadMapActivity target;
    /**
     * Each view* field is the clicked view itself, kept only so unbind() can remove its listener.
     */
    private View viewListenTv;
    private View viewLevel;
    private View viewReviewTv;
    private View viewBuyOneVOne;
    private View viewTip;
    private View viewBuyRoadMap;
    private View viewExitClass;
    private View viewFindcurrentLeft;
    private View viewFindcurrentRight;

    @UiThread
    public NewRoadMapActivity_ViewBinding(NewRoadMapActivity target) {
        // Searches from the window's decor view, so ids anywhere in the activity's layout are
        // found.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source is the root searched for every id; target is final so the anonymous listeners can
     * call it.
     */
    @UiThread
    public NewRoadMapActivity_ViewBinding(final NewRoadMapActivity target, View source) {
        // Stored so unbind() can reach the activity's fields again.
        this.target = target;

        View view;
        // If an id is missing from source or the view has another class, findRequiredViewAsType
        // throws IllegalStateException naming the field. A layout change therefore fails here, at
        // binding time, rather than later.
        target.mNewRoadMapRoot = Utils.findRequiredViewAsType(source, R.id.new_roadmap_root, "field 'mNewRoadMapRoot'", SuperView.class);
        target.mRecyclerVeiw = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerVeiw'", RecyclerView.class);
        target.mLeftFindCurrent = Utils.findRequiredViewAsType(source, R.id.left_find_current, "field 'mLeftFindCurrent'", RelativeLayout.class);
        target.mRightFindCurrent = Utils.findRequiredViewAsType(source, R.id.right_find_current, "field 'mRightFindCurrent'", RelativeLayout.class);
        target.mPhonicsTxt = Utils.findRequiredViewAsType(source, R.id.phonics_txt, "field 'mPhonicsTxt'", TextView.class);
        target.mSpeakText = Utils.findRequiredViewAsType(source, R.id.speak_txt, "field 'mSpeakText'", TextView.class);
        target.mWordText = Utils.findRequiredViewAsType(source, R.id.word_txt, "field 'mWordText'", TextView.class);
        // mListenTv is typed View, so no cast is needed, and the same view also takes the
        // gotoAudioPlay listener.
        view = Utils.findRequiredView(source, R.id.listen_tv, "field 'mListenTv' and method 'gotoAudioPlay'");
        target.mListenTv = view;
        viewListenTv = view;
        // DebouncingOnClickListener lets one click through and ignores further clicks on any such
        // listener until the main thread has run again, so a fast double tap runs the handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.gotoAudioPlay();
            }
        });
        target.mCurrentCourse = Utils.findRequiredViewAsType(source, R.id.current_course, "field 'mCurrentCourse'", TextView.class);
        target.mTotalCourse = Utils.findRequiredViewAsType(source, R.id.total_course, "field 'mTotalCourse'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", MagicProgressBar.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        // A clickable field of a narrower type is found as a plain View first, so that View can
        // carry the listener. castView then checks it against the field's type and throws if it is
        // another class.
        view = Utils.findRequiredView(source, R.id.level, "field 'mLevel' and method 'onClickLvBtn'");
        target.mLevel = Utils.castView(view, R.id.level, "field 'mLevel'", TextView.class);
        viewLevel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickLvBtn();
            }
        });
        view = Utils.findRequiredView(source, R.id.review_tv, "field 'reviewTv' and method 'goReview'");
        target.reviewTv = Utils.castView(view, R.id.review_tv, "field 'reviewTv'", TextView.class);
        viewReviewTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.goReview();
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
        target.mRoadmapBgRv = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_rv, "field 'mRoadmapBgRv'", RecyclerView.class);
        target.mLessonTypeTxt = Utils.findRequiredViewAsType(source, R.id.lesson_type_txt, "field 'mLessonTypeTxt'", TextView.class);
        target.mCiteBearIv = Utils.findRequiredViewAsType(source, R.id.cite_bear_iv, "field 'mCiteBearIv'", ImageView.class);
        target.mLoadingProgressContainer = Utils.findRequiredViewAsType(source, R.id.loading_progress_container, "field 'mLoadingProgressContainer'", RelativeLayout.class);
        target.mStatusContainer = Utils.findRequiredViewAsType(source, R.id.status_container, "field 'mStatusContainer'", LinearLayout.class);
        target.mSpeakContainer = Utils.findRequiredViewAsType(source, R.id.speak_container, "field 'mSpeakContainer'", RelativeLayout.class);
        target.mSpeakIcon = Utils.findRequiredViewAsType(source, R.id.speak_icon, "field 'mSpeakIcon'", ImageView.class);
        target.mPhonicsContainer = Utils.findRequiredViewAsType(source, R.id.phonics_container, "field 'mPhonicsContainer'", RelativeLayout.class);
        target.mPhonicsIcon = Utils.findRequiredViewAsType(source, R.id.phonics_icon, "field 'mPhonicsIcon'", ImageView.class);
        target.mWordContainer = Utils.findRequiredViewAsType(source, R.id.word_container, "field 'mWordContainer'", RelativeLayout.class);
        target.mWordIcon = Utils.findRequiredViewAsType(source, R.id.word_icon, "field 'mWordIcon'", ImageView.class);
        // TranslateImageView is the app's own widget; the type check throws if the layout puts a
        // different view class under this id.
        target.mRoadMapBgBelow = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_iv_below, "field 'mRoadMapBgBelow'", TranslateImageView.class);
        view = Utils.findRequiredView(source, R.id.tip, "field 'mTip' and method 'onClickTip'");
        target.mTip = Utils.castView(view, R.id.tip, "field 'mTip'", TextView.class);
        viewTip = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickTip();
            }
        });
        view = Utils.findRequiredView(source, R.id.buy_road_map, "field 'mBuyAll' and method 'onBuyAll'");
        target.mBuyAll = Utils.castView(view, R.id.buy_road_map, "field 'mBuyAll'", TextView.class);
        viewBuyRoadMap = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBuyAll();
            }
        });
        target.mLeftBabyIv = Utils.findRequiredViewAsType(source, R.id.left_baby_iv, "field 'mLeftBabyIv'", ImageView.class);
        target.mRightBabyIv = Utils.findRequiredViewAsType(source, R.id.right_baby_iv, "field 'mRightBabyIv'", ImageView.class);
        target.mTopContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'mTopContainer'", RelativeLayout.class);
        // exit_class, findcurrent_left and findcurrent_right have no field in the activity; they
        // are looked up only to take a listener, so the view* field is the only reference kept.
        view = Utils.findRequiredView(source, R.id.exit_class, "method 'onBackIconClick'");
        viewExitClass = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBackIconClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.findcurrent_left, "method 'findLeftCurrent'");
        viewFindcurrentLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.findLeftCurrent();
            }
        });
        view = Utils.findRequiredView(source, R.id.findcurrent_right, "method 'findRightCurrent'");
        viewFindcurrentRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.findRightCurrent();
            }
        });
    }

    /**
     * A subclass binding that overrides unbind() for its own fields must call this too, or the
     * fields and listeners set here stay bound.
     */
    @Override
    @CallSuper
    public void unbind() {
        // target is copied and the field cleared first, so a second call finds null and throws
        // instead of clearing twice.
        NewRoadMapActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled so the activity keeps no view references after unbind.
        target.mNewRoadMapRoot = null;
        target.mRecyclerVeiw = null;
        target.mLeftFindCurrent = null;
        target.mRightFindCurrent = null;
        target.mPhonicsTxt = null;
        target.mSpeakText = null;
        target.mWordText = null;
        target.mListenTv = null;
        target.mCurrentCourse = null;
        target.mTotalCourse = null;
        target.mProgressBar = null;
        target.mTitle = null;
        target.mLevel = null;
        target.reviewTv = null;
        target.mBuyOneVOne = null;
        target.mRoadmapBgRv = null;
        target.mLessonTypeTxt = null;
        target.mCiteBearIv = null;
        target.mLoadingProgressContainer = null;
        target.mStatusContainer = null;
        target.mSpeakContainer = null;
        target.mSpeakIcon = null;
        target.mPhonicsContainer = null;
        target.mPhonicsIcon = null;
        target.mWordContainer = null;
        target.mWordIcon = null;
        target.mRoadMapBgBelow = null;
        target.mTip = null;
        target.mBuyAll = null;
        target.mLeftBabyIv = null;
        target.mRightBabyIv = null;
        target.mTopContainer = null;

        // Each listener is removed before its view is dropped. Each anonymous listener captures
        // the activity and would otherwise keep it reachable from the view.
        viewListenTv.setOnClickListener(null);
        viewListenTv = null;
        viewLevel.setOnClickListener(null);
        viewLevel = null;
        viewReviewTv.setOnClickListener(null);
        viewReviewTv = null;
        viewBuyOneVOne.setOnClickListener(null);
        viewBuyOneVOne = null;
        viewTip.setOnClickListener(null);
        viewTip = null;
        viewBuyRoadMap.setOnClickListener(null);
        viewBuyRoadMap = null;
        viewExitClass.setOnClickListener(null);
        viewExitClass = null;
        viewFindcurrentLeft.setOnClickListener(null);
        viewFindcurrentLeft = null;
        viewFindcurrentRight.setOnClickListener(null);
        viewFindcurrentRight = null;
    }
}
