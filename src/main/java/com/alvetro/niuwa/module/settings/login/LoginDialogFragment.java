/*
 * Presents a full-screen-styled login chooser dialog whose buttons either start LoginActivity with
 * a login type or open SignInActivity for email sign-up or sign-in, logging each choice to
 * MobclickAgent before dismissing. Callers get the instance from findOrCreateFragment, may set a
 * source and a dismiss listener, then call show. While it is started it listens for RxBus
 * SourceEvents and closes itself on event types 4097 and 4103. The login flag links the click
 * handler to onDismiss: once a choice has launched a screen, the dismiss listener is not called.
 */
package com.alvetro.niuwa.module.settings.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseSubscriptionActivity;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoginDialogFragment extends BaseSubscriptionActivity {

    private static final String TAG = LoginDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = LoginDialogFragment.class.getCanonicalName();

    /**
     * Static, so the resId from the latest findOrCreateFragment call is what any instance shows
     * when its view is next created; -1 means the default tip is used.
     */
    private static int mTitleResId = -1;
    private TextView mTitleTv;
    /**
     * Guards show against adding the fragment twice; set true in show and cleared in onDismiss.
     */
    private boolean isShowing;

    //已选择登录方式时不回调 mOnDismissListener
    private boolean login = false;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private String mSource;

    /**
     * Reuses a fragment already registered under FRAGMENT_TAG in fm, else builds a new one. It
     * neither adds nor shows it, so show must be called afterwards. The title id is stored first
     * so both paths pick it up when the view is created.
     */
    public static LoginDialogFragment findOrCreateFragment(FragmentManager fm, int resId) {
        mTitleResId = resId;
        LoginDialogFragment fragment = (LoginDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new LoginDialogFragment();
        }
        return fragment;
    }

    public void setmSource(String source) {
        mSource = source;
    }

    /**
     * Builds the analytics attributes from the clicked view id: for example login_qq with mSource
     * "home" gives {Type=QQ, Source=home}. An id outside the five cases adds no Type entry, and a
     * null or empty mSource adds no Source entry.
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
        MobclickAgent.onEvent(getActivity(), "Clicks on Sign In_Up View", map);
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // Adds only when neither this flag nor the fragment manager reports it as present;
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state.
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            // Set even when nothing was added, because in that case the fragment is already
            // present.
            isShowing = true;
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, to take effect; the view event
        // is then recorded.
        setStyle(1, R.style.FullScreenDialog);
        MobclickAgent.onEvent(getActivity(), "Sign In_Up View");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Integer math multiplies before dividing, so a 1080-pixel-wide screen gives 1080 * 9 / 10
        // = 972 pixels; the height wraps the content.
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
        getDialog().setCanceledOnTouchOutside(false);

        // The subscription is kept in getSubscriptions(), so bus events are only handled from
        // onStart onward.
        addEventObserver();

        // Returning true for the back key consumes it; with outside touches also ignored, the
        // dialog closes only through a button or a bus event.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_dialog_fragment_layout, container);

        mTitleTv = (TextView) view.findViewById(R.id.login_info_tv);
        // Falls back to add_user_need_login_tips when findOrCreateFragment was never given a
        // resId.
        if (mTitleResId != -1)
            mTitleTv.setText(mTitleResId);
        else
            mTitleTv.setText(R.string.add_user_need_login_tips);

        // All five buttons share mOnClickListener, which dispatches on the view id.
        view.findViewById(R.id.login_wechat).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.login_qq).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.login_sina).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.email_register).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.email_login).setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Passes the chosen login type and a fixed "login" source to LoginActivity, then posts
     * SourceEvent 4096 on RxBus after the start has been requested.
     */
    private void loginNow(int loginWay) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", loginWay);
        bundle.putString("source", "login");
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        RxBus.getInstance().post(new SourceEvent(4096));
    }


    /**
     * The three third-party buttons first check that the matching app is installed; if not, a
     * message is shown and the handler returns before logging or dismissing, so the dialog stays
     * open. Every path that launches a screen sets login to true before dismissing, which stops
     * onDismiss from calling the dismiss listener.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_wechat:
                    if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                        SystemMsgService.show("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
                        return;
                    }
                    loginNow(LoginActivity.LOGIN_TYPE.TYPE_WECHAT);
                    login = true;
                    break;
                case R.id.login_qq:
                    if (!AppInstallChecker.getInstance().isQqInstalled()) {
                        SystemMsgService.show("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5148\u5b89\u88c5QQ\u5ba2\u6237\u7aef");
                        return;
                    }
                    loginNow(LoginActivity.LOGIN_TYPE.TYPE_QQ);
                    login = true;
                    break;
                case R.id.login_sina:
                    if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                        SystemMsgService.show("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5148\u5b89\u88c5\u65b0\u6d6a\u5fae\u535a\u5ba2\u6237\u7aef");
                        return;
                    }
                    loginNow(LoginActivity.LOGIN_TYPE.TYPE_SINA);
                    login = true;
                    break;
                case R.id.email_register: {
                    // Email sign-up and sign-in both open SignInActivity, told which one through
                    // KEY_TYPE, and play the slide animations right after the start.
                    Intent intent = new Intent(LoginDialogFragment.this.getActivity(), SignInActivity.class);
                    intent.putExtra(SignInActivity.KEY_TYPE, SignInActivity.TYPE_EMAIL_REGISTER);
                    startActivity(intent);
                    LoginDialogFragment.this.getActivity().overridePendingTransition(R.anim.right_slide_in
                            , R.anim.left_slide_out);
                    login = true;
                    break;
                }
                case R.id.email_login: {
                    Intent intent = new Intent(LoginDialogFragment.this.getActivity(), SignInActivity.class);
                    intent.putExtra(SignInActivity.KEY_TYPE, SignInActivity.TYPE_EMAIL_LOGIN);
                    startActivity(intent);
                    LoginDialogFragment.this.getActivity().overridePendingTransition(R.anim.right_slide_in
                            , R.anim.left_slide_out);
                    login = true;
                    break;
                }
            }
            // Also reached for an id with no case; login is then still false, so the dismiss
            // listener will fire.
            addEvent(v.getId());
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener fires only when the dialog closed without a launched choice, for example
        // when onLoginSucceed or onChildGained dismisses it from a bus event.
        if (mOnDismissListener != null && !login) {
            mOnDismissListener.onDismiss(dialog);
        }
        // Reset so a later show call can add the fragment again.
        isShowing = false;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    private void addEventObserver() {
        // Event types 4097 and 4103 dismiss the dialog through onLoginSucceed and onChildGained;
        // other types are ignored. Stream errors reach handleError, which does nothing.
        this.getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new rx.functions.Action1<SourceEvent>() {
            @Override
            public void call(SourceEvent event) {
                handleEvent(event);
            }

            public void handleEvent(SourceEvent loginEvent) {
                switch (loginEvent.eventType) {
                    case 4097:
                        LoginDialogFragment.this.onLoginSucceed();
                        break;
                    case 4103:
                        LoginDialogFragment.this.onChildGained();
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
        // The state-loss variant lets a dismiss arriving from the bus after the host saved its
        // state go through without throwing.
        this.dismissAllowingStateLoss();

    }

    public void onChildGained() {
        this.dismissAllowingStateLoss();
    }
}
