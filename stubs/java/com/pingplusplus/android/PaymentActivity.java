/*
 * Stand-in for the Ping++ payment page (billing service). It shows nothing and finishes at once
 * with RESULT_OK and the answer of Pingpp (unpaid "cancel" unless a test chose another).
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = Pingpp.result();
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", Pingpp.RESULT_CANCEL.equals(result) ? "user_cancelled" : "");
        data.putExtra("extra_msg", "payment stand-in: nothing charged");
        setResult(RESULT_OK, data);
        finish();
    }
}
