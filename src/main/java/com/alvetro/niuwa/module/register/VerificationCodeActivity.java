/*
 * Runs the screen where a user enters an SMS verification code for a phone number, with the flow
 * chosen by an integer mode passed through makeIntent. onCreate reads the mode and number, hides
 * the input rows the mode does not need, and builds a ButtonFieldHelper over the field keys for
 * that mode. It then listens for incoming SMS through both a broadcast receiver and an inbox
 * content observer, so the code field can be filled in automatically. Confirm sends the code, and
 * for some modes the password, through ApiClient on an io thread; verifySubscriber logs analytics,
 * shows a message and finishes with RESULT_OK on success. The resend dialog calls back into
 * resend(), which asks the server for a new SMS.
 */
package com.alvetro.niuwa.module.register;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.helper.validator.ButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.helper.validation.PasswordConfirmWatcher;
import com.alvetro.niuwa.common.helper.validation.PasswordWatcher;
import com.alvetro.niuwa.common.helper.validation.VerifyCodeWatcher;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements HandleVerifyCodeResend because VerifyCodeResendDialogFragment casts its host activity
 * to that interface in onAttach and calls resend() from its resend button.
 */
public class VerificationCodeActivity extends BaseActivity implements VerifyCodeResendDialogFragment.HandleVerifyCodeResend {
    public static final String TAG = VerificationCodeActivity.class.getSimpleName();

    public static final String KEY_MODE = "KEY_MODE";
    public static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";


    public static final int REQUEST_CODE_ASK_FOR_VERIFY_CODE = 1001;

    /**
     * The mode must be one of 2101 to 2107, which are the cases onCreate handles. Any other value,
     * including 0, makes the activity finish at once with RESULT_CANCELED.
     */
    public static Intent makeIntent(Context context, int mode, String phoneNumber) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra(KEY_MODE, mode);
        intent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
        return intent;
    }

    View mBackBtn;
    EditText mCodeInput;
    EditText mPasswordInput;
    EditText mPasswordConfirmInput;
    TextView mSubtitle;
    TextView mTopRightBtn;
    TextView mTitle;
    View mNotReceivedBtn;
    View mConfirmBtn;
    View mTermGroup;
    View mTermBtn;


    /**
     * Copied from the intent in onCreate and never changed afterwards. The switches in onCreate,
     * the confirm listener, handleUserInfo and resend all branch on it.
     */
    int mMode;
    String mPhoneNumber;

    ProgressDialogFragment mProgressDialogFragment;

    /**
     * Built per mode in onCreate. The confirm listener always reads keys 109 and 103 from it, but
     * for modes built with only key 109 the 103 value is not sent.
     */
    FieldChecker mChecker;

    VerifyCodeResendDialogFragment mVerifyCodeResendDialogFragment;

    View.OnClickListener mOnResendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Showing a fragment instance that is already added would fail, so a second tap while
            // the dialog is open does nothing.
            if (!mVerifyCodeResendDialogFragment.isAdded()) {
                mVerifyCodeResendDialogFragment.show(getSupportFragmentManager(), VerifyCodeResendDialogFragment.class.getSimpleName());
            }
        }
    };

    View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // RESULT_CANCELED lets the caller tell a backed-out verification from a successful
            // one, which handleUserInfo reports with RESULT_OK.
            setResult(RESULT_CANCELED);
            finish();
            // Called after finish() so the exit uses the slide-out animation instead of the
            // default one.
            VerificationCodeActivity.this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    };

    View.OnClickListener mOnConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String verifyCode = (String) mChecker.getFieldValue(109);
            String password = (String) mChecker.getFieldValue(103);
            // Modes 2101, 2105 and 2107 send the code and password; 2102, 2103 and 2106 send null
            // as the password because onCreate hid their password rows. Mode 2104 goes to the
            // separate forget-password check request.
            switch (mMode) {
                case 2101:
                case 2105:
                case 2107: {
                    requestCheckVerifyCode(mPhoneNumber, verifyCode, password);
                    break;
                }
                case 2102:
                case 2103:
                case 2106: {
                    requestCheckVerifyCode(mPhoneNumber, verifyCode, null);
                    break;
                }
                case 2104: {
                    requestCheckVerifyCodeForPwdForget(mPhoneNumber, verifyCode, password);
                    break;
                }
            }
            // The dialog is shown after the request is subscribed. Both verifySubscriber callbacks
            // dismiss it on error or success, checking isAdded first.
            mProgressDialogFragment.showDialog(getSupportFragmentManager());
        }
    };

    private View.OnClickListener mOnTermClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(VerificationCodeActivity.this, InternalWebActivity.class);
            intent.putExtra("key_url", "https://app.example/terms.html");
            startActivity(intent);
        }
    };

    /**
     * A new subscriber is made for each request, because an RxJava Subscriber stays unsubscribed
     * once its stream ends. Its callbacks run on the main thread because of observeOn in the
     * request methods.
     */
    private Subscriber<UserInfoTemplate> verifySubscriber() {
        return new Subscriber<UserInfoTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // parseServerError may return null, as the check below allows. In that case no
                // message is shown, but the progress dialog is still dismissed.
                ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                if (rsp != null) {
                    SystemMsgService.show(rsp.msg);
                }
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onNext(UserInfoTemplate userInfoTemplate) {
                handleUserInfo(userInfoTemplate);
            }

            public void handleUserInfo(UserInfoTemplate userInfoTemplate) {
                // Modes with no case here, such as 2106, skip the analytics and the toast but
                // still finish with RESULT_OK below.
                switch (mMode) {
                    case 2101:
                    case 2105:
                    case 2107: {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Type", "Mobile");
                        AnalyticsTracker.getInstance().trackEvent("Sign Up", map);
                        AnalyticsTracker.getInstance().trackEvent("Mobile Add");
                        SystemMsgService.showResource(R.string.phone_bind_ok);
                        break;
                    }
                    case 2102: {
                        AnalyticsTracker.getInstance().trackEvent("Mobile Add");
                        SystemMsgService.showResource(R.string.phone_bind_ok);
                        break;
                    }
                    case 2103: {
                        AnalyticsTracker.getInstance().trackEvent("Mobile Replace");
                        SystemMsgService.showResource(R.string.phone_change_ok);
                        break;
                    }
                    case 2104: {
                        AnalyticsTracker.getInstance().trackEvent("Password Reset");
                        SystemMsgService.showResource(R.string.password_reset_ok);
                        break;
                    }
                }
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                // The dialog is dismissed after finish(), and loss of state is allowed because the
                // activity may already be past saving its state.
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }
        };
    }

    /**
     * Used for resend requests. The response value is ignored, and only success or failure changes
     * what the user sees.
     */
    private Subscriber verifyCodeSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                if (rsp != null) {
                    SystemMsgService.show(rsp.msg);
                }
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onNext(Object o) {
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
                SystemMsgService.showResource(R.string.verify_code_sent);
            }
        };
    }

    /**
     * sendSmsCode runs on the io scheduler and its result arrives on the main thread. The
     * Subscription is added to the collection that BaseActivity's getSubscriptions() returns.
     */
    private void requestCheckVerifyCode(String phone, String verifyCode, String pass) {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().sendSmsCode(new VerifyCodeEntity(phone, verifyCode, pass))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(verifySubscriber())
        );
    }

    /**
     * Uses the same pipeline as requestCheckVerifyCode, but calls the forget-password check
     * endpoint; only mode 2104 uses it.
     */
    private void requestCheckVerifyCodeForPwdForget(String phone, String verifyCode, String pass) {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().checkVerifyCodeForPwdForget(new VerifyCodeEntity(phone, verifyCode, pass))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(verifySubscriber())
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent or a mode of 0, which is what getIntExtra returns when KEY_MODE is
        // absent, ends the screen before any view or SMS listener is set up.
        if (intent == null || intent.getIntExtra(KEY_MODE, 0) == 0) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            return;
        }
        mMode = intent.getIntExtra(KEY_MODE, 0);
        mPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);

        setContentView(R.layout.activity_verfication_code);
        // The title bar is inflated with a null parent, so its root layout params are dropped, and
        // it is then installed as the ActionBar custom view. That is why the back, title and
        // top-right views are looked up in v rather than in the content layout.
        View v = LayoutInflater.from(VerificationCodeActivity.this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(v);

        mBackBtn = v.findViewById(R.id.action_back);
        mTopRightBtn = (TextView) v.findViewById(R.id.action_perform);
        mTitle = (TextView) v.findViewById(R.id.title_tv);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        mCodeInput = (EditText) findViewById(R.id.verify_code_input);
        mPasswordInput = (EditText) findViewById(R.id.pwd__et);
        mPasswordConfirmInput = (EditText) findViewById(R.id.pwd_confirm_et);
        mNotReceivedBtn = findViewById(R.id.verification_code_received_tv);
        mTermBtn = findViewById(R.id.term_btn);
        mTermGroup = findViewById(R.id.term_group);

        // verify_code_subtitle is a format string that receives the phone number.
        mSubtitle.setText(getString(R.string.verify_code_subtitle, mPhoneNumber));
        mNotReceivedBtn.setOnClickListener(mOnResendClickListener);
        mTopRightBtn.setVisibility(View.GONE);

        mBackBtn.setOnClickListener(mOnBackClickListener);
        mConfirmBtn.setOnClickListener(mOnConfirmClickListener);
        mTermBtn.setOnClickListener(mOnTermClickListener);

        // For example, mode 2104 keeps all three inputs and requires keys 109, 103 and 110 before
        // confirm is enabled. Modes 2102 and 2106 hide both password rows and require only key
        // 109.
        switch (mMode) {
            case 2101:
            case 2105:
            case 2107: {
                mTitle.setText(R.string.register_complete);
                ((View) mPasswordConfirmInput.getParent()).setVisibility(View.GONE);
                // The confirm button and keys 109 and 103 go to ButtonFieldHelper, and the
                // watchers attached below feed it the code and password inputs.
                mChecker = new ButtonFieldHelper(mConfirmBtn,
                        109,
                        103);
                new VerifyCodeWatcher(mChecker).attachTo(mCodeInput);
                new PasswordWatcher(mChecker).attachTo(mPasswordInput);

                // The terms row is made visible only for modes 2101, 2105 and 2107; the other
                // modes leave it in its layout state.
                mTermGroup.setVisibility(View.VISIBLE);

                break;
            }
            case 2102:
            case 2106: {
                ((View) mPasswordInput.getParent()).setVisibility(View.GONE);
                ((View) mPasswordConfirmInput.getParent()).setVisibility(View.GONE);
                mChecker = new ButtonFieldHelper(mConfirmBtn,
                        109);
                new VerifyCodeWatcher(mChecker).attachTo(mCodeInput);

                mTitle.setText(R.string.phone_complete);
                break;
            }
            case 2103: {
                ((View) mPasswordInput.getParent()).setVisibility(View.GONE);
                ((View) mPasswordConfirmInput.getParent()).setVisibility(View.GONE);
                mChecker = new ButtonFieldHelper(mConfirmBtn,
                        109);
                new VerifyCodeWatcher(mChecker).attachTo(mCodeInput);

                mTitle.setText(R.string.bind_ok);
                break;
            }
            case 2104: {
                mTitle.setText(R.string.reset_password);
                mChecker = new ButtonFieldHelper(mConfirmBtn,
                        109,
                        103,
                        110);
                new VerifyCodeWatcher(mChecker).attachTo(mCodeInput);
                new PasswordWatcher(mChecker).attachTo(mPasswordInput);
                new PasswordConfirmWatcher(mChecker).attachTo(mPasswordConfirmInput);
                break;
            }
            // An unknown mode gets the same early exit as a missing one, and it returns before the
            // progress dialog, the resend fragment or the SMS listeners exist.
            default: {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                return;
            }
        }

        // The screen-view event is sent only for modes 2101, 2105 and 2102; the other modes log
        // nothing here.
        switch (mMode) {
            case 2101:
            case 2105: {
                // An anonymous HashMap subclass is filled in its instance initializer. It declares
                // serialVersionUID because HashMap is Serializable.
                Map<String, Object> map = new HashMap<String, Object>() {
                    private static final long serialVersionUID = -3210646424293599982L;

                    {
                        put("Type", "Sign Up");
                    }
                };
                AnalyticsTracker.getInstance().trackEvent("Mobile Verify View", map);
                break;
            }
            case 2102: {
                Map<String, Object> map = new HashMap<String, Object>() {
                    private static final long serialVersionUID = 8171949661657196305L;

                    {
                        put("Type", "Add");
                    }
                };
                AnalyticsTracker.getInstance().trackEvent("Mobile Verify View", map);
                break;
            }
        }

        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());
        // An existing fragment found in the manager is reused, so its phone argument comes from
        // when it was first created.
        mVerifyCodeResendDialogFragment = VerifyCodeResendDialogFragment.findOrCreateFragment(getSupportFragmentManager(), mPhoneNumber);
        // The highest priority puts this receiver first when the SMS_RECEIVED broadcast is
        // delivered in order.
        smsFilter.setPriority(Integer.MAX_VALUE);
        // The receiver is registered without a Handler, so onReceive runs on the main thread and
        // can set the text directly.
        registerReceiver(mSmsVerifyCodeReceiver, smsFilter);
        // notifyForDescendants is true, so changes under any sms/ sub-URI, the inbox included,
        // reach the observer.
        getContentResolver().registerContentObserver(Uri.parse(SMS_URI), true, mSmsContentObserver);
    }

    private static final String SMS_INBOX_URI = "content://sms/inbox";
    /**
     * The two arguments are INCOMING and the observer's startTime, so only incoming messages dated
     * after the observer was created match.
     */
    private static final String SELECTION = "type = ? AND date > ?";
    private static final String[] PROJECTION = {"_id", "address", "body", "date"};
    /**
     * Appending limit 1 to the sort clause keeps only the newest matching row.
     */
    private static final String SORT_ORDER = "date desc limit 1";
    private static String INCOMING = "1";
    private static final String SMS_URI = "content://sms/";

    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    // Fills the code input from an incoming SMS broadcast.
    private BroadcastReceiver mSmsVerifyCodeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            // pdus is the standard SMS_RECEIVED extra, holding one byte array per PDU, so a long
            // message can arrive in several parts.
            Object pdus[] = (Object[]) intent.getExtras().get("pdus");
            if (pdus == null) {
                return;
            }

            try {
                // Each part's body is searched on its own, so when several parts yield a code, the
                // last one wins.
                for (Object obj : pdus) {
                    byte[] msg = (byte[]) obj;
                    SmsMessage message = SmsMessage.createFromPdu(msg);
                    String content = message.getMessageBody();
                    final String verifyCode = StringUtils.extractVerifyCode(content);
                    if (!TextUtils.isEmpty(verifyCode)) {
                        mCodeInput.setText(verifyCode);
                    }
                }
            } catch (Throwable t) {
                // Any failure while parsing is logged and ignored, so a malformed broadcast does
                // not crash the screen.
                CrashReporter.logException(t);
            }
        }
    };

    // Watches the SMS inbox for the newest incoming message received since this screen opened.
    private ContentObserver mSmsContentObserver = new ContentObserver(null) {
        // Set when the activity instance is constructed. SELECTION excludes inbox messages dated
        // before this time.
        long startTime = System.currentTimeMillis();
        // Holds the date of the last message handled, and stays 0 until the first one.
        private long lastDate = 0;

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Cursor cr = null;
            try {
                // This runs on whatever thread delivers the notification, because the observer was
                // built with a null Handler.
                cr = getContentResolver().query(
                        Uri.parse(SMS_INBOX_URI),
                        PROJECTION, SELECTION,
                        new String[]{INCOMING, Long.toString(startTime)},
                        SORT_ORDER);
                // No row means no matching incoming message has arrived yet.
                if (cr == null || cr.isClosed() || !cr.moveToFirst()) {
                    return;
                }
                // For example, two onChange calls for one message dated 1000 both read 1000. The
                // first stores it in lastDate and fills the code; the second returns here.
                final long date = cr.getLong(cr.getColumnIndex("date"));
                if (isSameAsLastDate(date)) {
                    return;
                }
                lastDate = date;
                // Index 2 of PROJECTION is the body column.
                String content = cr.getString(2);
                final String verifyCode = StringUtils.extractVerifyCode(content);
                if (!TextUtils.isEmpty(verifyCode)) {
                    // setText must run on the UI thread, and this callback is not on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCodeInput.setText(verifyCode);
                        }
                    });
                }
                cr.close();
            } catch (Throwable t) {
                CrashReporter.logException(t);
            } finally {
                // This covers the early-return and exception paths, where the cursor was not
                // closed above.
                if (MediaDao.isCursorValid(cr)) {
                    cr.close();
                }
            }
        }

        // The same message can trigger several change notifications.
        private boolean isSameAsLastDate(long date) {
            return (lastDate == date);
        }
    };


    /**
     * The resend request for mode 2104 asks the password SMS endpoint. verifyCodeSub handles its
     * success and failure.
     */
    private void askForVerifyCodeForForgetPwd(String phone) {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().requestPasswordSms(phone)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(verifyCodeSub())
        );
    }

    /**
     * The resend request for every mode except 2104.
     */
    private void askForVerifyCode(String phone) {
        getSubscriptions().add(
                ApiClient.getInstance().apiService().requestSms(phone)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(verifyCodeSub())
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the keyboard on the code field 500 ms after every resume.
        ViewUtils.showSoftInputDelayed(mCodeInput, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onCreate finished early, nothing was registered, and unregisterReceiver throws
        // IllegalArgumentException for an unknown receiver. The catch logs that instead of
        // crashing.
        try {
            unregisterReceiver(mSmsVerifyCodeReceiver);
            getContentResolver().unregisterContentObserver(mSmsContentObserver);
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, matching the back button in the
        // title bar.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void resend() {
        // Called from the dialog fragment. No progress dialog is shown here, but verifyCodeSub
        // still dismisses one if it is added.
        if (mMode == 2104) {
            askForVerifyCodeForForgetPwd(mPhoneNumber);
        } else {
            askForVerifyCode(mPhoneNumber);
        }
    }
}
