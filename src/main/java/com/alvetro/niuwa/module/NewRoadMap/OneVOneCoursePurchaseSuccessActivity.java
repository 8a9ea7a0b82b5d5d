/*
 * Shows a purchase-success page whose Done button closes it.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;

/**
 * Tells the user that the one-on-one course is bought; opened by the purchase page once the
 * purchase-completed broadcast comes. "KEY_LANDSCAPE" keeps the purchase page's landscape.
 */
public class OneVOneCoursePurchaseSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is requested only when the caller sets KEY_LANDSCAPE to true, and before the
        // layout is set; otherwise the orientation is left as it was.
        if (getIntent().getBooleanExtra("KEY_LANDSCAPE", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_one_v_one_purchase_success);
        // Done only finishes this screen; nothing is returned to the opener.
        findViewById(R.id.purchase_success_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
