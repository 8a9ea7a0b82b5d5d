/*
 * Hosts QualityStoryCourseFragment for one course category, passed as the serializable course_cat
 * extra. onCreate reads the category first, then reports the view event and titles the top bar
 * from it. It then reuses or creates the fragment, gives it the same category as an argument, and
 * adds or shows it. A back press closes the activity instead of only popping the fragment.
 */
package com.alvetro.niuwa.module.story;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;

import java.util.HashMap;
import java.util.Map;

public class QualityStoryLessonActivity extends BaseMvpActivity<QualityStoryActivityPresenter, QualityStoryActivityView>
        implements View.OnClickListener, QualityStoryActivityView {

    private TextView mTopBar;

    private CourseEntranceTemplete.CourseCat mCourseCat;

    @Override
    protected QualityStoryActivityPresenter createPresenter() {
        return new QualityStoryActivityPresenter();
    }

    @Override
    protected QualityStoryActivityView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent must run first, because reportAmplitude and the title below both read
        // mCourseCat.
        handleIntent();
        reportAmplitude();
        setContentView(R.layout.activity_interact_page);

        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        if (mCourseCat != null && !TextUtils.isEmpty(mCourseCat.ttl)) {
            mTopBar.setText(mCourseCat.ttl);
        }


        ImageView backIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        backIcon.setOnClickListener(this);

        QualityStoryCourseFragment fragment = QualityStoryCourseFragment.findOrCreateFragment(getSupportFragmentManager());
        setArguments(fragment);
        replaceFragment(fragment);
    }

    private void handleIntent() {
        mCourseCat = (CourseEntranceTemplete.CourseCat) getIntent().getSerializableExtra("course_cat");
    }

    private void replaceFragment(QualityStoryCourseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);

        if (!fragment.isAdded()) {
            // A new fragment is added under FRAGMENT_TAG, the tag findOrCreateFragment looks up,
            // and pushed on the back stack; one that is already added is only shown.
            fragmentTransaction.add(R.id.container, fragment, QualityStoryCourseFragment.FRAGMENT_TAG);
            fragmentTransaction.addToBackStack(QualityStoryCourseFragment.FRAGMENT_TAG);
        } else {
            fragmentTransaction.show(fragment);
        }

        // Commits even when the activity state has already been saved, at the cost of the
        // transaction possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    //统计
    private void reportAmplitude() {
        Map<String,Object> map = new HashMap<>();
        // Category is included only when the category has a non-empty title; otherwise the event
        // is tracked with an empty map.
        if (mCourseCat != null && !TextUtils.isEmpty(mCourseCat.ttl)) {
            map.put("Category",mCourseCat.cat);
        }

        AnalyticsTracker.getInstance().trackEvent("Lesson Category View",map);
    }

    private void setArguments(QualityStoryCourseFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_cat", mCourseCat);
        // An added fragment's bundle is refilled in place, because Fragment.setArguments throws
        // once the fragment is active; if that bundle is null, nothing is updated.
        if (fragment.isAdded()) {
            Bundle arg = fragment.getArguments();
            if (arg != null) {
                arg.clear();
                arg.putAll(bundle);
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
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment that replaceFragment pushed, and finish then closes the activity
        // on the same press.
        super.onBackPressed();
        finish();
    }

    public void refreshTopBarTitle(String title) {
        if(mTopBar != null) {
            mTopBar.setText(title);
        }
    }
}
