/*
 * Hosts the interactive course list for one course category. onCreate reads the category from the
 * "course_cat" intent extra, finds or creates the list fragment, passes the category to it as
 * arguments, and then adds or shows it in the container. The fragment calls RefreshTopBarTitle
 * once data has loaded, and the back icon and the back key both close the activity.
 */
package com.alvetro.niuwa.module.qualitycourse;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;

/**
 * 互动课Activity
 */
public class InteractActivity extends BaseMvpActivity<InteractPresenter, InteractView> implements View.OnClickListener, InteractView {


    private RelativeLayout mContainer;
    private TextView mTopBar;
    private ImageView mBackIcon;
    // 互动课的分类对象
    private CourseEntranceTemplete.CourseCat mCourseCat;

    @Override
    protected InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    protected InteractView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_page);
        // This must run before setArguments so that mCourseCat is already set when it goes into
        // the fragment's bundle. Without a category, the presenter sends no request at all.
        handleIntent();
        mContainer = (RelativeLayout) findViewById(R.id.container);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        mBackIcon = (ImageView) findViewById(R.id.back_icon);
        mBackIcon.setOnClickListener(this);
        // After a recreation the fragment manager may still hold the fragment under its tag, and
        // in that case the same instance is reused.
        InteractCourseFragment fragment = InteractCourseFragment.findOrCreateFragment(getSupportFragmentManager());
        setArguments(fragment);
        replaceFragment(fragment);

    }

    private void replaceFragment(InteractCourseFragment fragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The same slide-in and slide-out animations are used for enter, exit, pop-enter and
        // pop-exit.
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        if (!fragment.isAdded()) {
            // The fragment is added under FRAGMENT_TAG so findOrCreateFragment can find it later,
            // and the transaction is put on the back stack.
            ft.add(R.id.container, fragment, InteractCourseFragment.FRAGMENT_TAG);
            ft.addToBackStack(InteractCourseFragment.FRAGMENT_TAG);
        } else {
            ft.show(fragment);
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, but the change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void setArguments(InteractCourseFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_cat", mCourseCat);
        // An added fragment keeps its existing arguments bundle, and that bundle is rewritten in
        // place. If that bundle is null, nothing changes.
        if (fragment.isAdded()) {
            Bundle args = fragment.getArguments();
            if (args != null) {
                args.clear();
                args.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }
    }

    private void handleIntent() {
        mCourseCat = (CourseEntranceTemplete.CourseCat) getIntent().getSerializableExtra("course_cat");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment's back stack entry, and finish then closes the activity, so a
        // single back press leaves the screen.
        super.onBackPressed();
        finish();
    }

    /**
     * The null check covers calls made before onCreate has looked up the title view.
     */
    public void RefreshTopBarTitle(String ttl) {
        if(null != mTopBar) {
            mTopBar.setText(ttl);
        }
    }
}
