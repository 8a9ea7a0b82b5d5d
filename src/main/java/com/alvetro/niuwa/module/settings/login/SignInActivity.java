/*
 * Hosts the sign-in screen: third-party login entries start LoginActivity, and the mobile entry
 * slides MobileLoginFragment in over the layout. Results come back over RxBus as SourceEvents,
 * which show or hide a shared progress dialog and, on event 4097, let onLoginSucceed set the
 * activity result and finish. Fragments using the onboarding callback call switchContent to move
 * between pages and exitDirectly to close with a result. The DEFAULT_FLAG intent extra, read once
 * in onCreate, decides whether success also posts a follow-up event.
 */
package com.alvetro.niuwa.module.settings.login;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.onboading.callback.IOnBoardingCallBack;
import com.alvetro.niuwa.module.settings.login.fragment.MobileLoginFragment;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SignInActivity extends BaseActivity implements View.OnClickListener, IOnBoardingCallBack {


    private static final String TAG = SignInActivity.class.getSimpleName();

    /**
     * Values a caller puts under KEY_TYPE to pick email sign-in or sign-up.
     */
    public final static int TYPE_EMAIL_LOGIN = 0x1000;
    public final static int TYPE_EMAIL_REGISTER = 0x1001;
    /**
     * Shared by every third-party entry so a quick repeated tap is dropped before any install
     * check or launch.
     */
    private ClickManager mClickManager = new ClickManager();
    /**
     * From the DEFAULT_FLAG extra; null when the intent lacks it, as with makeIntent.
     */
    private String mFlag;

    /**
     * Carries no extras, so mFlag stays null and a successful login never posts event 4135.
     */
    public static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        return intent;
    }

    public final static String KEY_TYPE = "KEY_TYPE";

    private String mSource;
    private ImageView mBackIcon;
    private TextView topRightBtn;
    private ProgressDialogFragment mProgressDialogFragment;
    private View mLoginContainer;
    private RelativeLayout mWeChatLoginContainer;
    private RelativeLayout mMobileLoginContainer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.default_back_ground_white));
        // The subscription starts before mProgressDialogFragment is assigned at the end of
        // onCreate, which is why every handler checks it for null.
        addEventObserver();

        handleIntent();

        AnalyticsTracker.getInstance().trackEvent("Sign In View");
        setContentView(R.layout.activity_common_form_action_layout);
        mLoginContainer = findViewById(R.id.login_conatiner);
        mLoginContainer.setVisibility(View.VISIBLE);
        mBackIcon = (ImageView) findViewById(R.id.back);
        mBackIcon.setOnClickListener(this);
        // The login_wechat button is hidden; that login type is reached through
        // wechat_login_container, which onClick(View) handles.
        View wechat = findViewById(R.id.login_wechat);
        wechat.setVisibility(View.GONE);
        wechat.setOnClickListener(mOnClickListener);
        findViewById(R.id.login_qq).setOnClickListener(mOnClickListener);
        findViewById(R.id.login_sina).setOnClickListener(mOnClickListener);
        mWeChatLoginContainer = (RelativeLayout) findViewById(R.id.wechat_login_container);
        mWeChatLoginContainer.setOnClickListener(this);
        mMobileLoginContainer = (RelativeLayout) findViewById(R.id.mobile_login_container);
        mMobileLoginContainer.setOnClickListener(this);
        // The custom title bar is wired up, but the action bar is hidden at the end of onCreate,
        // so its back and action buttons are not visible on this screen.
        View titleContainer = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(titleContainer);
        titleContainer.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        topRightBtn = (TextView) titleContainer.findViewById(R.id.action_perform);
        topRightBtn.setOnClickListener(mOnClickListener);
        topRightBtn.setVisibility(View.GONE);
        ((TextView) titleContainer.findViewById(R.id.title_tv)).setText(R.string.user_sign_in);
        getActionBar().hide();
        // Obtained last; showProgressDialog and the bus observer both work on this one instance.
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());
    }

    private void handleIntent() {
        mFlag = getIntent().getStringExtra("DEFAULT_FLAG");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Serves the login_qq and login_sina buttons and the title bar back button. Each login button
     * drops fast repeat taps, then checks the app is installed, showing a message and stopping if
     * it is not; only a started login is logged by addEvent.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    onBackPressed();
                    break;
                case R.id.login_qq:
                    if (mClickManager.isFastClick()) {
                        return;
                    }
                    if (!AppInstallChecker.getInstance().isQqInstalled()) {
                        SystemMsgService.show("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5148\u5b89\u88c5QQ\u5ba2\u6237\u7aef");
                        return;
                    }
                    loginNow(LoginActivity.LOGIN_TYPE.TYPE_QQ);
                    addEvent(v.getId());
                    break;
                case R.id.login_sina:
                    if (mClickManager.isFastClick()) {
                        return;
                    }
                    if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                        SystemMsgService.show("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5148\u5b89\u88c5\u65b0\u6d6a\u5fae\u535a\u5ba2\u6237\u7aef");
                        return;
                    }
                    loginNow(LoginActivity.LOGIN_TYPE.TYPE_SINA);
                    addEvent(v.getId());
                    break;
            }

        }
    };

    /**
     * Launches LoginActivity with the login type and a fixed "login" source, then posts
     * SourceEvent 4096 on RxBus.
     */
    private void loginNow(int loginWay) {
        Intent intent = new Intent(SignInActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", loginWay);
        bundle.putString("source", "login");
        intent.putExtras(bundle);
        startActivity(intent);
        RxBus.getInstance().post(new SourceEvent(4096));
    }

    /**
     * Type comes from the view id and Source from setSource. For example wechat_login_container
     * matches none of the cases, so its event carries only Source, or an empty map when no source
     * was set.
     */
    private void addEvent(int resid) {
        Map<String, String> map = new HashMap<String, String>();
        switch (resid) {
            case R.id.login_wechat:
                map.put("Type", "WeChat");
                break;
            case R.id.login_qq:
                map.put("Type", "QQ");
                break;
            case R.id.login_sina:
                map.put("Type", "Weibo");
                break;
            case R.id.email_register:
                map.put("Type", "Email Sign Up");
                break;
            case R.id.email_login:
                map.put("Type", "Email Sign In");
                break;
        }
        if (!TextUtils.isEmpty(mSource)) {
            map.put("Source", mSource);
        }
        MobclickAgent.onEvent(this, "Clicks on Sign In_Up View", map);
    }

    /**
     * Must be called before a login click for the Source attribute to appear in the logged event.
     */
    public void setSource(String source) {
        this.mSource = source;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void addEventObserver() {
        // 4097 hides the progress dialog and runs onLoginSucceed; 4098 and 4145 only hide it; 4160
        // shows it. isAdded is checked so a dialog that is not attached is never dismissed. Stream
        // errors go to an empty handler.
        this.getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new rx.functions.Action1<SourceEvent>() {
            @Override
            public void call(SourceEvent event) {
                handleEvent(event);
            }

            public void handleEvent(SourceEvent loginEvent) {
                switch (loginEvent.eventType) {
                    case 4097:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        SignInActivity.this.onLoginSucceed();
                        break;
                    case 4098:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        break;
                    case 4145:
                        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.dismissAllowingStateLoss();
                        }
                        break;
                    case 4160:
                        showProgressDialog();
                    default:
                        break;
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) {

            }
        }));
    }

    /**
     * login success
     */
    public void onLoginSucceed() {
        // RESULT_OK is set only when isGuest() returns false.
        boolean isGuest = UserInfoManager.getInstance().isGuest();
        if (!isGuest)
            setResult(Activity.RESULT_OK);

        //如果孩子列表为空，在返回结果中标记 is_baby_empty
        boolean hasBabies = UserInfoManager.getInstance().hasBabies();
        // A later setResult replaces an earlier one: a registered user with no babies ends with
        // RESULT_CANCELED plus is_baby_empty=true, not RESULT_OK. A guest with babies sets nothing
        // here, leaving whatever result was set before.
        if (!hasBabies) {
            Intent intent = new Intent();
            intent.putExtra("is_baby_empty", true);
            setResult(Activity.RESULT_CANCELED, intent);
        }

        // Calling equals on the constant keeps a null mFlag from throwing; only this flag makes
        // success post event 4135 before finishing.
        if ("PURCHASE_GET_CHARGE".equals(mFlag)) {
            RxBus.getInstance().post(new SourceEvent(4135));
        }
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes without setting a result, unlike onBackPressed.
            case R.id.back:
                this.finish();
                break;
            case R.id.wechat_login_container:
                // Same debounce and install check as the other third-party entries; a missing app
                // shows a message and nothing is launched or logged.
                if (mClickManager.isFastClick()) {
                    return;
                }
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.show("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
                    return;
                }
                loginNow(LoginActivity.LOGIN_TYPE.TYPE_WECHAT);
                addEvent(v.getId());
                break;
            case R.id.mobile_login_container:
                goToMobileLoginPage();
                break;
        }
    }

    private void goToMobileLoginPage() {
        // The fragment is added over the current content in R.id.root rather than replacing it,
        // and put on the back stack under its tag; the custom animations also cover popping it.
        Fragment fragment = MobileLoginFragment.instantiate(this, MobileLoginFragment.FRAGMENT_TAG);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.root, fragment, MobileLoginFragment.FRAGMENT_TAG);
            fragmentTransaction.addToBackStack(MobileLoginFragment.FRAGMENT_TAG);
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

    }


    @Override
    public void exitDirectly(boolean isRegister) {
        if (isRegister) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Switch to specific fragment
     */
    @Override
    public void switchContent(Fragment to) {
        // Replaces whatever is in R.id.root and pushes the change under the class's canonical
        // name, so back returns to the previous page. A fragment that is already added is left as
        // it is.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out);
        if (!to.isAdded()) {
            fragmentTransaction.replace(R.id.root, to, to.getClass().getCanonicalName());
            fragmentTransaction.addToBackStack(to.getClass().getCanonicalName());
            try {
                // executePendingTransactions runs the commit at once so the new page is in place
                // when this returns; a failure, for example a commit after state was saved, is
                // reported to CrashReporter instead of crashing.
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    public void showProgressDialog() {
        // Does nothing when called before onCreate has obtained the dialog.
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Returns the same instance the bus handlers show and dismiss.
     */
    public ProgressDialogFragment getProgressDialog() {
        return mProgressDialogFragment;
    }

}
