/*
 * Hosts the address form fragment under a top bar with a title, a back icon and an added confirm
 * button. onCreate reads the SOURCE extra, builds the bar, then attaches the fragment with that
 * extra as its arguments. Clicks on the action_next view are forwarded to the fragment's
 * actionNext, so the form logic stays in the fragment while the activity only routes input.
 */
package com.alvetro.niuwa.module.story;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.DensityUtil;

public class KeepAddressActviity extends BaseMvpActivity<KeepAddressPresenter, KeepAddressActivityView>
        implements View.OnClickListener,KeepAddressActivityView {

    /**
     * SOURCE extra from the launching intent, or null; copied into the fragment's arguments.
     */
    private String mSource;

    private ImageView mBackIcon;
    private TextView mTopBar;
    private RelativeLayout mTopBarRly;
    private Button mConfirmBtn;

    private RelativeLayout mContainer;

    private KeepAddressFragment keepAddressFragment;
    @Override
    protected KeepAddressPresenter createPresenter() {
        return new KeepAddressPresenter();
    }

    @Override
    protected KeepAddressActivityView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode shrinks the content area when the keyboard opens, so the form is not hidden
        // behind it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_base_page);
        getWindow().getDecorView().setBackgroundColor(getResources().
                getColor(R.color.color_desktop_bg));
        // Must run before replaceFragment, which reads mSource.
        handleIntent();
        mTopBarRly = (RelativeLayout) findViewById(R.id.top_bar);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        mTopBar.setText("收货地址");
        mBackIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mBackIcon.setOnClickListener(this);

        // Inflated with no parent, so it has no layout params until addView supplies the
        // small-button size, right alignment, vertical centering and a 10 dp right margin.
        mConfirmBtn = (Button) android.view.View.inflate(this,R.layout.btn_confirm,null);
        int width = getResources().getDimensionPixelSize(R.dimen.button_small_width);
        int height = getResources().getDimensionPixelSize(R.dimen.button_small_height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.setMargins(0, 0, DensityUtil.dip2px(10.0F), 0);

        mConfirmBtn.setOnClickListener(this);
        mTopBarRly.addView(mConfirmBtn,params);

        mContainer = (RelativeLayout) findViewById(R.id.container);

        // The same instance is kept in the field so onClick can forward to it.
        keepAddressFragment = KeepAddressFragment.findOrCreateFragment(getSupportFragmentManager());
        replaceFragment(keepAddressFragment);

    }

    private void handleIntent() {
        if (getIntent() != null) {
            mSource = getIntent().getStringExtra("SOURCE");
        }
    }

    private void replaceFragment(KeepAddressFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                R.anim.right_slide_in, R.anim.right_slide_out);
        Bundle bundle = new Bundle();
        bundle.putString("SOURCE", mSource);

        // setArguments is not allowed on an active fragment, so an added fragment has its existing
        // bundle cleared and refilled in place; if that bundle is null, the new SOURCE is not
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

        // The first attach adds it under FRAGMENT_TAG with a back stack entry; a later call only
        // shows the existing instance.
        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment, KeepAddressFragment.FRAGMENT_TAG);
            ft.addToBackStack(KeepAddressFragment.FRAGMENT_TAG);
        } else {
            ft.show(fragment);
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction can then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.action_next:
                if (keepAddressFragment != null) {
                    keepAddressFragment.actionNext();
                }
                break;
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * super pops the fragment's back stack entry, then finish closes the activity, so one press
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
