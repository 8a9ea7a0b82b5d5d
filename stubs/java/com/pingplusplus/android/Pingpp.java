/*
 * Stand-in for the Ping++ payment SDK (billing service, not served by any registry). Nothing is
 * charged and nothing is sent: createPayment starts PaymentActivity for a result, and that
 * activity answers through the extras the app reads ("pay_result", "error_msg", "extra_msg")
 * with "cancel", i.e. unpaid. Only a test's own call to setResultForTest may choose another
 * answer.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Pingpp {

    /** Request code of the payment page; the app compares onActivityResult's code with it. */
    public static final int REQUEST_CODE_PAYMENT = 0x5050;

    static final String EXTRA_CHARGE = "com.pingplusplus.android.charge";
    static final String RESULT_CANCEL = "cancel";

    private static String sResult = RESULT_CANCEL;

    public static void createPayment(Activity activity, String charge) {
        if (PingppLog.DEBUG) {
            Log.d("PING++", "createPayment (stand-in, answers " + sResult + ")");
        }
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /** For tests only: the pay_result the payment page answers ("success", "fail", "cancel"). */
    public static void setResultForTest(String result) {
        sResult = result == null ? RESULT_CANCEL : result;
    }

    static String result() {
        return sResult;
    }
}
