/*
 * Screen that hosts LandScapeVideoFragment in the base page layout with its top bar hidden.
 * onCreate reads VIDEO_URL from the intent before replaceFragment passes it to the fragment as an
 * argument.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;

public class LandScapeVideoActivity extends BaseMvpActivity<LandScapeVideoActivityPresenter, LandScapeVideoActivityUI> implements View.OnClickListener, LandScapeVideoActivityUI {

    public static final String TAG = LandScapeVideoActivity.class.getSimpleName();
    private RelativeLayout mContainer;
    private RelativeLayout mTopBarContainer;
    private TextView mTopBar;
    private ImageView mBackIcon;
    private LandScapeVideoFragment mLandScapeVideoFragment;

    //intent
    private String mVideoUrl;

    @Override
    protected LandScapeVideoActivityPresenter createPresenter() {
        return new LandScapeVideoActivityPresenter();
    }

    @Override
    protected LandScapeVideoActivityUI getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before replaceFragment, which copies mVideoUrl into the fragment
        // arguments.
        handleIntent();
        setContentView(R.layout.activity_base_page);

        mContainer = (RelativeLayout) findViewById(R.id.container);

        mTopBarContainer = (RelativeLayout) findViewById(R.id.top_bar);
        // The whole top bar is hidden, so the video fills the container.
        mTopBarContainer.setVisibility(View.GONE);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        mBackIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mBackIcon.setOnClickListener(this);

        final FragmentManager fm = getSupportFragmentManager();
        mLandScapeVideoFragment = LandScapeVideoFragment.findOrCreateFragment(fm);
        replaceFragment(mLandScapeVideoFragment);
    }

    private void handleIntent() {
        if (getIntent() != null) {
            mVideoUrl = getIntent().getStringExtra("VIDEO_URL");
        }
    }

    private void replaceFragment(final LandScapeVideoFragment fragment) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        final Bundle bundle = new Bundle();
        bundle.putString("VIDEO_URL", mVideoUrl);
        // An already added fragment gets its existing arguments overwritten in place, because an
        // active fragment cannot take setArguments. If those arguments are null, the URL is not
        // passed.
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }

        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment, LandScapeVideoFragment.FRAGMENT_TAG);
            ft.addToBackStack(LandScapeVideoFragment.FRAGMENT_TAG);
        } else {
            ft.show(fragment);
        }
        // The commit is still allowed after the state is saved, at the risk of losing the
        // transaction on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly, so the fragment back-stack entry added above is
        // never popped.
        finish();
    }
}
