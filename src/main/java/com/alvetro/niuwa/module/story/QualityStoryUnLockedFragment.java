/*
 * Shows the unlock instructions for a story lesson. From there the user can start the book scanner
 * or open the order target passed in by the hosting activity. Three banner images are resized to
 * keep their drawable's aspect ratio at full screen width. The scanner is started through the
 * parent activity, so the scan result is handled there and not in this fragment.
 */
package com.alvetro.niuwa.module.story;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.alvetro.niuwa.dialog.ConnectUsDialog;

public class QualityStoryUnLockedFragment extends BaseMvpFragment<QualityStoryUnlockedFragmentPresenter, QualityStoryUnlockedFragmentView> implements View.OnClickListener, QualityStoryUnlockedFragmentView{
    public static final String TAG = QualityStoryUnLockedFragment.class.getSimpleName();
    /**
     * Used both as the transaction tag and as the lookup key in findOrCreateFragment, so the two
     * must stay the same.
     */
    public static final String FRAGMENT_TAG = QualityStoryUnLockedFragment.class.getCanonicalName();
    private View mRootView;
    private TextView mActionNext;
    private ConnectUsDialog mConnectUsDialog;
    private ImageView mConnnectUs;
    /**
     * Deep-link target read from the arguments in onCreate. It stays null when no arguments were
     * set.
     */
    private String orderTaget;

    /**
     * Returns the instance already registered under FRAGMENT_TAG when there is one, so recreating
     * the host activity reuses it and does not add a second copy.
     */
    public static QualityStoryUnLockedFragment findOrCreateFragment(FragmentManager fm){
        QualityStoryUnLockedFragment fragment = (QualityStoryUnLockedFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if(fragment == null){
            fragment = new QualityStoryUnLockedFragment();
        }
        return fragment;
    }

    @Override
    protected QualityStoryUnlockedFragmentPresenter createPresenter() {
        return new QualityStoryUnlockedFragmentPresenter();
    }

    @Override
    protected QualityStoryUnlockedFragmentView getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            orderTaget = bundle.getString(QualityStoryUnLockedActivity.STORY_LESSON_ORDER_TARGET);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout params from the XML are not
        // applied against the container.
        mRootView = inflater.inflate(R.layout.fragment_qualitystoryunlocked, null);
        mActionNext = (TextView) mRootView.findViewById(R.id.action_next);
        mActionNext.setOnClickListener(this);
        ImageView mTop1 = (ImageView) mRootView.findViewById(R.id.iv_top_1);
        calculatorHeight(mTop1);
        ImageView mTop2 = (ImageView) mRootView.findViewById(R.id.iv_top_2);
        calculatorHeight(mTop2);
        // This banner is not resized. It is the one that opens the order detail when tapped.
        ImageView mTop3 = (ImageView) mRootView.findViewById(R.id.iv_top_3);
        mTop3.setOnClickListener(this);
        ImageView mTop4 = (ImageView) mRootView.findViewById(R.id.iv_top_4);
        calculatorHeight(mTop4);
        return mRootView;
    }

    /**
     * Sets the view height so the drawable keeps its aspect ratio at full screen width. For
     * example, a 750×400 drawable on a 1080 px wide screen gives 400 × 1080 / 750 = 576. The view
     * needs a drawable with a nonzero minimum width.
     */
    private void calculatorHeight(ImageView iv) {
        Drawable drawable = iv.getDrawable();
        int drawableHeight = drawable.getMinimumHeight();
        int drawableWidth = drawable.getMinimumWidth();
        int height = drawableHeight * SystemUtils
                .getScreenWidth() / drawableWidth;
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.height = height;
        iv.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_next:
                goToCaptureActivity();
                break;
            // The last case ends without a break; nothing follows it, so there is no fall-through.
            case R.id.iv_top_3:
                goOrderDetail();
        }
    }

    private void goOrderDetail() {
        // Passes orderTaget as given, which is null if the activity supplied no target.
        DeepLinkRouter.open(getContext(), orderTaget);
    }

    public ConnectUsDialog getConnectUsDialog() {
        if(mConnectUsDialog == null) {
            mConnectUsDialog = new ConnectUsDialog(getActivity());
        }
        return mConnectUsDialog;
    }

    private void goToCaptureActivity() {
        // Uses the activity's startActivityForResult with request code 0, so the scan result is
        // delivered to QualityStoryUnLockedActivity.onActivityResult, where requestCode is not
        // checked.
        Intent data = CaptureActivity.makeIntentForStoryBookUnLock(getActivity());
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        getActivity().startActivityForResult(data, 0);
    }
}
