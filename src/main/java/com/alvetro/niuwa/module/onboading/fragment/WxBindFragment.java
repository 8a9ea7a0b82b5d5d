/*
 * Onboarding screen that lets a guest bind a WeChat account, or fall back to binding a phone
 * number. Tapping the bind button opens LoginActivity in WeChat mode. The outcome comes back as
 * SourceEvent codes on RxBus, which addObserver starts watching from onViewCreated. Codes 4117 and
 * 4135 close the host activity, while 4132 opens a dialog whose confirm button starts the phone
 * flow for a result. onActivityResult then closes the activity once that flow returns RESULT_OK.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WxBindFragment extends BaseFragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = WxBindFragment.class.getSimpleName();

    /**
     * Request code that ties the phone-binding activity started in goMobilePhone to the check in
     * onActivityResult.
     */
    private static final int REQUEST_MOBILE_INFO = 12345;
    /**
     * A new dialog is built on every showWxBoundDialog call. The click listeners dismiss whichever
     * dialog this field holds at click time.
     */
    private Dialog mWxBoundDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the root element of
        // fragment_bind_wx are not applied.
        View view = inflater.inflate(R.layout.fragment_bind_wx, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addObserver();
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_bind_weixin).setOnClickListener(this);
        // The back icon id comes from the com.alvetro.sgqbniuwa R class, and onClick switches on
        // that same constant, so both places must change together.
        view.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon).setOnClickListener(this);
    }

    private void addObserver() {
        // Events are delivered on the main thread because the handlers show toasts, finish the
        // activity or build a dialog.
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleAccountEvent((SourceEvent) o);
                    }

                    public void handleAccountEvent(SourceEvent accountEvent) {
                        // Event codes other than these three are ignored.
                        switch (accountEvent.eventType) {
                            // 4117: show the success toast and close the host activity.
                            case 4117: {
                                SystemMsgService.show("绑定成功");
                                finishActivity();
                            }
                            break;
                            // 4132: open the dialog that offers phone binding instead.
                            case 4132: {
                                showWxBoundDialog();
                            }
                            break;
                            // 4135: close the activity with no message.
                            case 4135: {
                                finishActivity();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }));
    }

    private void finishActivity() {
        // Closing the host activity ends the whole binding flow, not just this fragment.
        getActivity().finish();
    }

    private void showWxBoundDialog() {
        // Any exception while building or showing the dialog is printed and swallowed, so the user
        // simply sees no dialog.
        try {
            mWxBoundDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            mWxBoundDialog.getWindow().getAttributes();
            mWxBoundDialog.setContentView(R.layout.layout_standardexitfragment);
            TextView tipsTxt = (TextView) mWxBoundDialog.findViewById(R.id.alert_text);
            tipsTxt.setText("该微信已被绑定，您是否选择绑定手机号");
            Button confirmBtn = (Button) mWxBoundDialog.findViewById(R.id.confirm);
            confirmBtn.setText("绑定手机号");
            Button cancelBtn = (Button) mWxBoundDialog.findViewById(R.id.cancel);
            cancelBtn.setText("取消");
            // Dialog width is four fifths of the screen width in integer math. A 1080-pixel screen
            // gives 1080 * 4 / 5 = 864, and multiplying before dividing keeps the precision.
            int width = SystemUtils.getScreenWidth() * 4 / 5;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWxBoundDialog.getWindow().setLayout(width, height);
            // Back press and outside taps dismiss the dialog the same way the cancel button does,
            // without starting the phone flow.
            mWxBoundDialog.setCancelable(true);
            mWxBoundDialog.setCanceledOnTouchOutside(true);
            mWxBoundDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWxBoundDialog.dismiss();
                }
            });

            mWxBoundDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss first so the dialog does not stay attached over the phone-binding
                    // screen.
                    mWxBoundDialog.dismiss();
                    goMobilePhone();
                }
            });
            mWxBoundDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goMobilePhone() {
        // The phone screen intent comes from OnBoardingIntentHelper with a subtitle resource and a
        // fixed source string. Starting it from the fragment routes its result back to this
        // fragment's onActivityResult.
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(getActivity(), R.string.purchase_register_phone_sub_title, "PURCHASE_GET_CHARGE");
        startActivityForResult(intent, REQUEST_MOBILE_INFO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with this request code counts; a cancelled flow leaves the
        // screen open.
        if (requestCode == REQUEST_MOBILE_INFO && resultCode == Activity.RESULT_OK) {
            SystemMsgService.show("绑定成功");
            finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finishActivity();
                break;

            case R.id.btn_bind_weixin:
                // WeChat binding runs through LoginActivity with login_type set to WeChat and
                // source guest_upgrade_wechat. Because startActivity is used, the outcome arrives
                // as a bus event, not as an activity result.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("login_type", LoginActivity.LOGIN_TYPE.TYPE_WECHAT);
                bundle.putString("source", "guest_upgrade_wechat");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
        }
    }
}
