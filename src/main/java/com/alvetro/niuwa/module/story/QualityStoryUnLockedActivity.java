/*
 * Hosts the page for unlocking a story lesson by scanning a picture book. The page shows
 * QualityStoryUnLockedFragment, and that fragment starts the scanner through this activity. The
 * scan result comes back here, and the presenter sends it to the server with the chosen baby ID
 * and lesson ID. On a successful reply the presenter calls reportStoryScanSuccess, which opens the
 * lesson URL in the in-app web view, and then exit, which closes this page. A title-bar button
 * opens a contact dialog.
 */
package com.alvetro.niuwa.module.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.dialog.ConnectUsDialog;

import java.util.HashMap;
import java.util.Map;

public class QualityStoryUnLockedActivity extends BaseMvpActivity<QualityStoryUnlockedActivityPresenter,
        QualityStoryUnlockedActivityView> implements View.OnClickListener, QualityStoryUnlockedActivityView {
    /**
     * Intent extra keys. Callers must use these constants, because the order-target key's string
     * value differs from its constant name.
     */
    public static final String STORY_LESSON_URL = "STORY_LESSON_URL";
    public static final String STORY_LESSON_ORDER_TARGET = "STORY_LESSON_TARGET";
    public static final String TAG = QualityStoryUnLockedActivity.class.getSimpleName();
    private TextView mTopBar;
    private ImageView mBackIcon;
    private RelativeLayout mContainer;
    private ConnectUsDialog mConnectUsDialog;
    private RelativeLayout mTopBarLayout;
    private String mLessonId;
    private String mBid;
    private String mStoryTitle;
    private String mStoryLessonUrl;
    private String mStoryOrderTarget;

    @Override
    protected QualityStoryUnlockedActivityPresenter createPresenter() {
        return new QualityStoryUnlockedActivityPresenter();
    }

    @Override
    protected QualityStoryUnlockedActivityView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so the lesson ID, title, URL and order target are in place before analytics,
        // the title bar and the fragment arguments use them.
        handleIntent();
        reportAmplitude();
        // Captured once at creation, so a later change of chosen baby does not affect this page's
        // scan report.
        mBid = UserInfoManager.getInstance().getChosenBabyId();
        setContentView(R.layout.activity_base_right_page);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        mTopBar.setText(mStoryTitle);
        mBackIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mBackIcon.setImageResource(R.drawable.nav_round_icon_close1);
        mBackIcon.setOnClickListener(this);
        TextView connectUs = (TextView) findViewById(R.id.title_bar_right_button);
        connectUs.setOnClickListener(this);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        QualityStoryUnLockedFragment qualityStoryUnLockedFragment = QualityStoryUnLockedFragment.findOrCreateFragment(getSupportFragmentManager());
        replaceFragment(qualityStoryUnLockedFragment);
    }

    private void reportAmplitude(){
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ID", mLessonId);
        AnalyticsTracker.getInstance().trackEvent("Wuminlan Unlock View", properties);
    }

    private void handleIntent() {
        if(getIntent() != null) {
            mLessonId = getIntent().getStringExtra("COURSE_ID");
            mStoryTitle = getIntent().getStringExtra("title");
            mStoryLessonUrl = getIntent().getStringExtra(STORY_LESSON_URL);
            mStoryOrderTarget = getIntent().getStringExtra(STORY_LESSON_ORDER_TARGET);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finish();
                break;
            case R.id.title_bar_right_button:
                getConnectUsDialog().show();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the dialog on first use and returns the same instance afterwards.
     */
    public ConnectUsDialog getConnectUsDialog() {
        if(mConnectUsDialog == null) {
            mConnectUsDialog = new ConnectUsDialog(this);
        }
        return mConnectUsDialog;
    }

    /**
     * Hands only the order target to the fragment. Arguments are rewritten in place when the
     * fragment is already added, and replaced when it is not. The fragment is then added with its
     * tag and a back-stack entry, or just shown. The commit tolerates an already-saved state.
     */
    private void replaceFragment(QualityStoryUnLockedFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        Bundle bundle = new Bundle();
        bundle.putString(STORY_LESSON_ORDER_TARGET, mStoryOrderTarget);
        if (fragment.isAdded()) {
            Bundle args = fragment.getArguments();
            if (args != null) {
                args.clear();
                args.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }

        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment, QualityStoryUnLockedFragment.FRAGMENT_TAG);
            ft.addToBackStack(QualityStoryFragment.FRAGMENT_TAG);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if(data != null && data.getExtras() != null) {
                    String result = data.getExtras().getString("result");
                    if (!TextUtils.isEmpty(result)) {
                        getPresenter().reportStoryScanSuccess(mBid, mLessonId, result);
                        reportStoryScanSuccessAmplitude();
                    }
                }
                break;
        }
    }

    private void reportStoryScanSuccessAmplitude(){
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ID", mLessonId);
        AnalyticsTracker.getInstance().trackEvent("Wuminlan Unlock Success", properties);
    }

    @Override
    public void reportStoryScanSuccess() {
        Intent startWebIntent = new Intent(this, InternalWebActivity.class);
        startWebIntent.putExtra("KEY_SHOW_SUSPENSION_", true);
        startWebIntent.putExtra("SHARE_TYPE", 11);
        startWebIntent.putExtra("SHARE_THUMB", ApiUrls.serverUrl("http://static.picturebook.example") + "//wml/storylesson/icon/thumb.png");
        startWebIntent.putExtra("key_url", mStoryLessonUrl);
        startActivity(startWebIntent);
    }

    @Override
    public void exit() {
        onBackPressed();
    }
}
