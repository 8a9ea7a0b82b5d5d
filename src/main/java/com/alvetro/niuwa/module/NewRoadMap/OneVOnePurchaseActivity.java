/*
 * Shows the one-on-one course purchase page inside the in-app web screen and reacts when a
 * purchase completes. onCreate registers a CompletePurchasedReceiver for
 * ACTION_PURCHASE_COMPLETED, with this activity as its callback, and reads the purchase source
 * from the launch intent; onDestroy unregisters the receiver. When the broadcast arrives,
 * onReceivedSuccessPayResult opens the success screen and passes on whether this page is locked to
 * landscape. Both type getters return the same fixed "1v1" value.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;

public class OneVOnePurchaseActivity extends InternalWebActivity implements CompletePurchasedReceiver.PurchaseCallback {
    public static final String TAG = OneVOnePurchaseActivity.class.getSimpleName();
    private CompletePurchasedReceiver mCompletedPurchasedReceiver;

    private String mPurchaseSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerCompletedPurchasedReceiver();
        if (getIntent() != null) {
            // Stays null if the extra is absent, and getPurchaseSource then hands null to the
            // parent class.
            mPurchaseSource = getIntent().getStringExtra("KEY_PURCHASE_SOURCE");
        }
    }

    @Override
    protected CharSequence getPurchaseSource() {
        return mPurchaseSource;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the null check inside covers the case where registration
        // never happened.
        unRegisterPurchasedReceiver();
    }

    private void registerCompletedPurchasedReceiver() {
        mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED);
        registerReceiver(mCompletedPurchasedReceiver, filter);
    }

    public void unRegisterPurchasedReceiver() {
        if (mCompletedPurchasedReceiver != null) {
            unregisterReceiver(mCompletedPurchasedReceiver);
        }
    }

    @Override
    public void onReceivedSuccessPayResult() {
        Intent intent = new Intent(OneVOnePurchaseActivity.this, OneVOneCoursePurchaseSuccessActivity.class);
        // True only for SCREEN_ORIENTATION_LANDSCAPE, so sensor or reverse landscape settings pass
        // false.
        intent.putExtra("KEY_LANDSCAPE", getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        startActivity(intent);
    }

    @Override
    protected void goToMobilePage() {
        // The same string resource is shown through SystemMsgService and also passed to the
        // onboarding intent, together with the fixed tag PURCHASE_ONE_V_ONE_COURSE.
        SystemMsgService.show(getString(R.string.purchase_one_v_one_course_phone_sub_title));
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(this,
                R.string.purchase_one_v_one_course_phone_sub_title, "PURCHASE_ONE_V_ONE_COURSE");
        startActivity(intent);
    }

    @Override
    public String getRevenueType() {
        return "1v1";
    }

	@Override
	public String getType() {
		return "1v1";
	}
}
