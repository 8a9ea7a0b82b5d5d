/*
 * Shows the current user's profile settings screen and lets them edit nickname, password, city,
 * description, avatar, delivery address and mobile number. One shared click listener sends taps on
 * the profile rows either to in-place edit dialogs or to other activities. Every edit dialog
 * reuses the same layout and reveals only its own input row. On confirm it sends a partial
 * UserEntity through patchUser, saves the returned UserInfoTemplate via UserInfoManager, posts a
 * SourceEvent on RxBus and refreshes the visible text from UserInfoManager. Avatar changes arrive
 * as PictureEvents on RxBus, are uploaded with QiniuUploader and then patched the same way, and
 * every network subscription is added to the BaseFragment's getSubscriptions().
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.helper.validator.ButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.helper.validation.NickNameWatcher;
import com.alvetro.niuwa.common.helper.validation.PasswordWatcher;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.PictureEvent;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.AvatarActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.story.KeepAddressActviity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The screen holds no profile data of its own. Every value it displays is read back from
 * UserInfoManager after a change is saved, so the views always mirror that shared store.
 */
public class SettingPersonalFragment extends BaseFragment {

    public static final String NAME = "SettingPersonalFragment";
    /**
     * Lookup key used by findOrCreateFragment. An existing instance is only found if the caller
     * added it under this same tag.
     */
    public static final String FRAGMENT_TAG = SettingPersonalFragment.class.getCanonicalName();
    private static final String TAG = SettingPersonalFragment.class.getSimpleName();
    private TextView modifyUserNick;
    private TextView modifyUserPwd;
    private TextView modifyUserCity;
    private TextView modifyUserCargoAddress;
    private TextView modifyUserDesc;
    private CircleImageView userAva;
    private TextView userAvaTv;
    private TextView userCity;
    /**
     * Shared by showLocationModifyDlg and showUserPwdModifyDlg. Each call overwrites it, and their
     * click and response handlers read this field when they run rather than capturing their own
     * dialog.
     */
    private Dialog locModifyDlg;
    /**
     * Fetched once in onCreate. It is shown while an avatar uploads and dismissed on upload
     * failure, patch error or patch success.
     */
    private ProgressDialogFragment mProgressDialogFragment;
    private TextView mNickTv;
    private TextView mMobileTv;
    private TextView modifyMobile;
    /**
     * A single listener serves every row and dispatches on the view id. The isAdded() checks keep
     * it from calling getActivity() while the fragment is detached, when that would return null.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_back:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.modify_user_nick:
                    if (isAdded()) {
                        showNickDialog();
                    }
                    break;
                case R.id.modify_user_city:
                    // Also skips when the activity is finishing, because the city dialog is
                    // attached to that activity's window.
                    if (isAdded() && !(getActivity().isFinishing())) {
                        showLocationModifyDlg();
                    }
                    break;
                case R.id.modify_user_desc:
                    showDescDialog();
                    break;
                // The avatar image and its label share one action: open AvatarActivity with
                // key_avatar_type set to 1.
                case R.id.user_avatar_iv:
                case R.id.user_avatar_tv:
                    if (isAdded()) {
                        Intent intent = new Intent(getActivity(), AvatarActivity.class);
                        intent.putExtra("key_avatar_type", 1);
                        startActivity(intent);
                    }
                    break;
                case R.id.modify_user_cargo_address:
                    // Editing the delivery address requires a logged-in user. Otherwise
                    // showLoginDialog shows the login tip and opens SignInActivity instead.
                    if (UserInfoManager.getInstance().isLoggedIn()) {
                        if (isAdded()) {
                            Intent intent = new Intent(getActivity(), KeepAddressActviity.class);
                            intent.putExtra("SOURCE", "SettingPersonalFragment");
                            startActivity(intent);
                            // Called right after startActivity so the new screen slides in from
                            // the right while this one slides out to the left.
                            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else {
                        showLoginDialog(R.string.login_tips);
                    }
                    break;
                case R.id.modify_user_pwd:
                    if (isAdded()) {
                        showUserPwdModifyDlg();
                    }
                    break;
                case R.id.modify_mobile:
                    // The new number is not read back here. onResume picks it up through
                    // updateUserMobile when the user returns.
                    Intent intent = OnBoardingIntentHelper.makeIntentForPhoneModify(getActivity());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new, unattached one that
     * the caller still has to add.
     */
    public static SettingPersonalFragment findOrCreateFragment(FragmentManager fragmentManager) {
        SettingPersonalFragment fragment = (SettingPersonalFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SettingPersonalFragment();
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so a number changed in another screen shows as soon as the
        // user comes back.
        updateUserMobile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, once per fragment instance and before any view exists. It is
        // kept in getSubscriptions() alongside the network calls.
        addPicEventObserver();
        // Uses getFragmentManager(), the same manager later passed to showDialog in
        // onUserAvatarUpdate.
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getFragmentManager());
    }

    private void addPicEventObserver() {
        // Only PictureEvents with eventType 4105 act, passing their picture path to
        // onUserAvatarUpdate. All other types fall through the switch, and errors on the bus
        // stream are ignored by the empty second action.
        getSubscriptions().add(RxBus.getInstance().toObservable(PictureEvent.class).subscribe(new Action1<PictureEvent>() {
            @Override
            public void call(PictureEvent picEvent) {
                switch (picEvent.eventType) {
                    case 4105: {
                        onUserAvatarUpdate(picEvent.getPicUrl());
                    }
                    break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // With attachToRoot true, inflate returns the root itself, so content is the same object
        // as ll. initUI therefore searches ll, which now contains the inflated layout.
        View content = inflater.inflate(R.layout.layout_setting_personal, ll, true);

        initUI(content);
        AnalyticsTracker.getInstance().trackEvent("Personal Info View");
        // Marks the wrapper clickable so it consumes taps that would otherwise fall through to
        // views beneath this fragment.
        content.setClickable(true);
        return ll;
    }

    /**
     * Opens a dialog for editing the city. Confirming patches only the city, and on success saves
     * the reply and refreshes the city and nick labels.
     */
    private void showLocationModifyDlg() {
        locModifyDlg = new Dialog(getActivity(), R.style.FullScreenDialog);
        locModifyDlg.setContentView(R.layout.modify_nick_dlg_layout);

        // The shared layout has rows for several fields. Only the row holding location_et is made
        // visible here, and the other rows keep the visibility the layout gives them.
        View locParent = ((View) locModifyDlg.findViewById(R.id.location_et).getParent());

        locParent.setVisibility(View.VISIBLE);

        // Width is 90% of the screen, with the multiply done before the integer divide. For
        // example, 1080 px gives 1080 * 9 / 10 = 972 px, while 9 / 10 first would be 0.
        locModifyDlg.getWindow().setLayout(SystemUtils.getScreenWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tipsTv = (TextView) locModifyDlg.findViewById(R.id.user_modify_tips);
        tipsTv.setText(R.string.modify_location);

        String location = UserInfoManager.getInstance().getCity();
        if (!TextUtils.isEmpty(location)) {
            EditText et = (EditText) locModifyDlg.findViewById(R.id.location_et);
            et.setText(location);
            // Puts the cursor after the prefilled city so typing appends to it.
            et.setSelection(location.length());
        }


        locModifyDlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locModifyDlg.dismiss();
            }
        });

        locModifyDlg.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et = (EditText) locModifyDlg.findViewById(R.id.location_et);
                String location = et.getText().toString();

                // Across this file the argument order is nick, avatar URL, password, city, an
                // always-null fifth value, then description. Only the city is non-null here.
                UserEntity entity = new UserEntity(null, null, null, location, null, null);
                final String json = JsonHelper.toJson(entity);
                final RequestBody body = JsonRequestBodies.toJsonBody(json);
                // The request runs on the io scheduler and results come back on the main thread,
                // because onNext touches the dialog and the TextViews.
                getSubscriptions().add(ApiClient.getInstance().apiService().patchUser(body)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(UserInfoTemplate userInfoTemplate) {
                                onUserInfoLoaded(userInfoTemplate);
                            }

                            // Saves a non-null reply and posts SourceEvent 4102 even when the
                            // reply is null. It then closes the dialog and refreshes the labels
                            // from UserInfoManager. Errors reach the empty onError, so the dialog
                            // stays open.
                            public void onUserInfoLoaded(UserInfoTemplate userInfoTemplate) {
                                if (userInfoTemplate != null) {
                                    UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                }
                                RxBus.getInstance().post(new SourceEvent(4102));
                                locModifyDlg.dismiss();
                                updateUserCity();
                                updateUserNick();
                            }
                        }));
            }
        });

        // The dialog is shown before the soft-input mode and keyboard calls, because getWindow()
        // and the focused EditText need the window to exist.
        locModifyDlg.show();
        locModifyDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput((EditText) locModifyDlg.findViewById(R.id.location_et), 0);
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Only acts while attached. It shows the given string resource as a message, then opens
     * SignInActivity.
     */
    private void showLoginDialog(int resId) {
        if (isAdded()) {
            SystemMsgService.showResource(resId);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    /**
     * Looks up every row view once, wires them all to mOnClickListener, and fills the city, nick,
     * mobile and avatar from UserInfoManager.
     */
    private void initUI(View content) {
        content.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);

        modifyUserNick = (TextView) content.findViewById(R.id.modify_user_nick);
        modifyUserNick.setOnClickListener(mOnClickListener);

        String type = UserInfoManager.getInstance().getLoginType();

        modifyUserPwd = (TextView) content.findViewById(R.id.modify_user_pwd);
        View modifyPwd = content.findViewById(R.id.modify_user_pwd_container);
        modifyMobile = (TextView) content.findViewById(R.id.modify_mobile);
        modifyMobile.setOnClickListener(mOnClickListener);

        // The password row shows only for the "email" or "mobile" login types, matched
        // case-insensitively. Any other type, including null, hides it, since
        // equalsIgnoreCase(null) returns false.
        boolean needPwd = "email".equalsIgnoreCase(type) || "mobile".equalsIgnoreCase(type);
        modifyPwd.setVisibility(needPwd ? View.VISIBLE : View.GONE);

        modifyUserPwd.setOnClickListener(mOnClickListener);

        modifyUserCity = (TextView) content.findViewById(R.id.modify_user_city);
        modifyUserCity.setOnClickListener(mOnClickListener);

        userCity = (TextView) content.findViewById(R.id.location_tv);
        updateUserCity();

        modifyUserCargoAddress = (TextView) content.findViewById(R.id.modify_user_cargo_address);
        modifyUserCargoAddress.setOnClickListener(mOnClickListener);

        modifyUserDesc = (TextView) content.findViewById(R.id.modify_user_desc);
        modifyUserDesc.setOnClickListener(mOnClickListener);

        userAvaTv = (TextView) content.findViewById(R.id.user_avatar_tv);
        userAvaTv.setOnClickListener(mOnClickListener);

        userAva = (CircleImageView) content.findViewById(R.id.user_avatar_iv);
        userAva.setOnClickListener(mOnClickListener);

        mNickTv = (TextView) content.findViewById(R.id.nick_name_tv);
        updateUserNick();

        mMobileTv = (TextView) content.findViewById(R.id.mobile_tv);
        updateUserMobile();

        final String ava = UserInfoManager.getInstance().getAvatar();
        // The avatar is requested only when a URL is stored. Otherwise userAva keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(ava)) {
            loadUserAvatar(ava);
        }
    }

    private void updateUserCity() {
        String city = UserInfoManager.getInstance().getCity();
        // An empty or null city shows the fixed placeholder text instead.
        userCity.setText(TextUtils.isEmpty(city) ? "未设置" : city);
    }

    private void updateUserNick() {
        String nick = UserInfoManager.getInstance().getNick();
        // Only a non-empty nick replaces the label, so an empty stored nick leaves the previous
        // text in place.
        if (!TextUtils.isEmpty(nick)) {
            mNickTv.setText(nick);
        }
    }

    private void updateUserMobile() {
        String mobile = UserInfoManager.getInstance().getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mMobileTv.setText(mobile);
        }
    }

    /**
     * Follows the same pattern as the city dialog, but edits the description row through desc_et.
     */
    private void showDescDialog() {
        final Dialog descModifyDlg = new Dialog(getActivity(), R.style.FullScreenDialog);
        descModifyDlg.setContentView(R.layout.modify_nick_dlg_layout);

        View locParent = ((View) descModifyDlg.findViewById(R.id.desc_et).getParent());

        locParent.setVisibility(View.VISIBLE);
        descModifyDlg.getWindow().setLayout(SystemUtils.getScreenWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tipsTv = (TextView) descModifyDlg.findViewById(R.id.user_modify_tips);
        tipsTv.setText(R.string.modify_self_desc);

        String desc = UserInfoManager.getInstance().getDesc();
        if (!TextUtils.isEmpty(desc)) {
            EditText et = (EditText) descModifyDlg.findViewById(R.id.desc_et);

            // The prefill is cut to the first 20 characters. For example, a 25-character
            // description shows only characters 0 to 19.
            final int MAX_LINE = 20;
            String d = desc.length() > MAX_LINE ? desc.substring(0, MAX_LINE) : desc;
            et.setText(d);
            et.setSelection(d.length());
        }

        descModifyDlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                descModifyDlg.dismiss();
            }
        });
        descModifyDlg.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et = (EditText) descModifyDlg.findViewById(R.id.desc_et);
                String desc = et.getText().toString();

                // The description goes in the sixth argument and every other field stays null.
                UserEntity entity = new UserEntity(null, null, null, null, null, desc);
                final String json = JsonHelper.toJson(entity);
                final RequestBody body = JsonRequestBodies.toJsonBody(json);
                getSubscriptions().add(ApiClient.getInstance().apiService().patchUser(body)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(UserInfoTemplate userInfoTemplate) {
                                onUserInfoLoaded(userInfoTemplate);
                            }


                            public void onUserInfoLoaded(UserInfoTemplate userInfoTemplate) {
                                if (userInfoTemplate != null) {
                                    UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                }
                                RxBus.getInstance().post(new SourceEvent(4102));
                                descModifyDlg.dismiss();
                                // No view on this screen shows the description, so only the city
                                // and nick labels are refreshed.
                                updateUserCity();
                                updateUserNick();
                            }
                        }));
            }
        });

        descModifyDlg.show();
        descModifyDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput((EditText) descModifyDlg.findViewById(R.id.desc_et), 0);
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Nickname dialog. Unlike the city and description dialogs, it validates input while the user
     * types and reports server errors.
     */
    private void showNickDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.setContentView(R.layout.modify_nick_dlg_layout);

        View locParent = ((View) dialog.findViewById(R.id.nick_et).getParent());

        locParent.setVisibility(View.VISIBLE);

        String nick = UserInfoManager.getInstance().getNick();
        if (!TextUtils.isEmpty(nick)) {
            EditText et = (EditText) dialog.findViewById(R.id.nick_et);

            final int MAX_LINE = 20;
            String d = nick.length() > MAX_LINE ? nick.substring(0, MAX_LINE) : nick;
            et.setText(d);
            et.setSelection(d.length());
        }

        dialog.getWindow().setLayout(SystemUtils.getScreenWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Wires the confirm button, through a ButtonFieldHelper created with 102, to a
        // NickNameWatcher attached to nick_et. The watcher checks the text as it changes.
        FieldChecker fieldChecker = new ButtonFieldHelper(dialog.findViewById(R.id.confirm), 102);
        new NickNameWatcher(fieldChecker).attachTo((EditText) dialog.findViewById(R.id.nick_et));
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et = (EditText) dialog.findViewById(R.id.nick_et);
                String nick = et.getText().toString();

                // Empty input shows a message and sends no request, leaving the dialog open.
                if (TextUtils.isEmpty(nick)) {
                    SystemMsgService.show("昵称不能为空");
                } else {
                    // Trims outer whitespace, then removes embedded newlines. For example, " Bo\nb
                    // " becomes "Bo\nb" and then "Bob".
                    nick = nick.trim().replace("\n", "");
                    UserEntity entity = new UserEntity(nick, null, null, null, null, null);
                    final String json = JsonHelper.toJson(entity);
                    final RequestBody body = JsonRequestBodies.toJsonBody(json);
                    getSubscriptions().add(ApiClient.getInstance().apiService().patchUser(body)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate>() {

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Shows the server's message only while attached and only when
                                    // parseServerError yields an entity. Otherwise the failure
                                    // passes silently and the dialog stays open.
                                    if (isAdded()) {
                                        ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                                        if (rsp != null) {
                                            SystemMsgService.show(rsp.msg);
                                        }
                                    }
                                }

                                @Override
                                public void onNext(UserInfoTemplate userInfoTemplate) {
                                    onUserInfoLoaded(userInfoTemplate);
                                }

                                public void onUserInfoLoaded(UserInfoTemplate userInfoTemplate) {
                                    // Here the event is posted before the reply is saved, whereas
                                    // the city and description handlers save first.
                                    RxBus.getInstance().post(new SourceEvent(4102));
                                    if (userInfoTemplate != null) {
                                        UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                    }
                                    dialog.dismiss();
                                    updateUserNick();
                                }
                            }));
                }
            }
        });
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput((EditText) dialog.findViewById(R.id.nick_et), 0);
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reuses the shared dialog field for a password change. The row holding pwd_et is revealed and
     * its text is masked.
     */
    private void showUserPwdModifyDlg() {
        locModifyDlg = new Dialog(getActivity(), R.style.FullScreenDialog);
        locModifyDlg.setContentView(R.layout.modify_nick_dlg_layout);

        locModifyDlg.getWindow().setLayout(SystemUtils.getScreenWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tipsTv = (TextView) locModifyDlg.findViewById(R.id.user_modify_tips);
        tipsTv.setText(R.string.modify_pwd);

        View locParent = ((View) locModifyDlg.findViewById(R.id.pwd_et).getParent());

        locParent.setVisibility(View.VISIBLE);

        // Same wiring as the nickname dialog, but with a PasswordWatcher on pwd_et and the code
        // 103.
        FieldChecker fieldChecker = new ButtonFieldHelper(locModifyDlg.findViewById(R.id.confirm), 103);
        new PasswordWatcher(fieldChecker).attachTo((EditText) locModifyDlg.findViewById(R.id.pwd_et));

        EditText newPwd = (EditText) locModifyDlg.findViewById(R.id.pwd_et);
        newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        locModifyDlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locModifyDlg.dismiss();
            }
        });

        locModifyDlg.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et = (EditText) locModifyDlg.findViewById(R.id.pwd_et);
                // Declared final so the response handler below can copy it into the saved
                // template.
                final String pwd = et.getText().toString();

                if (TextUtils.isEmpty(pwd)) {
                    SystemMsgService.show("密码不能为空");
                } else {
                    UserEntity entity = new UserEntity(null, null, pwd, null, null, null);
                    final String json = JsonHelper.toJson(entity);
                    final RequestBody body = JsonRequestBodies.toJsonBody(json);
                    getSubscriptions().add(ApiClient.getInstance().apiService().patchUser(body)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate>() {

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (isAdded()) {
                                        ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                                        if (rsp != null) {
                                            SystemMsgService.show(rsp.msg);
                                        }
                                    }
                                }

                                @Override
                                public void onNext(UserInfoTemplate userInfoTemplate) {
                                    onUserInfoLoaded(userInfoTemplate);
                                }

                                public void onUserInfoLoaded(UserInfoTemplate userInfoTemplate) {
                                    // Requires both a reply and its data. If either is missing,
                                    // nothing is saved, no event is posted and the dialog stays
                                    // open.
                                    if (userInfoTemplate != null && userInfoTemplate.data != null) {
                                        // keep the new password in the saved user info
                                        userInfoTemplate.data.userInfoSegP = pwd;
                                        if (userInfoTemplate != null) {
                                            UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                        }

                                        RxBus.getInstance().post(new SourceEvent(4102));
                                        // A password change posts SourceEvent 2457 as well as the
                                        // 4102 that every profile edit posts.
                                        RxBus.getInstance().post(new SourceEvent(2457));
                                        locModifyDlg.dismiss();
                                        updateUserCity();
                                        updateUserNick();
                                    }
                                }
                            }));
                }
            }
        });

        locModifyDlg.show();
        locModifyDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput((EditText) locModifyDlg.findViewById(R.id.pwd_et), 0);
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Handles a picked avatar path. It shows the progress dialog, uploads the file with type 1,
     * then patches the user with the returned URL.
     */
    public void onUserAvatarUpdate(final String path) {
        if (mProgressDialogFragment != null) {
            // Shows the dialog when it is not yet added, or is added and visible. Only an added
            // but hidden dialog is skipped.
            if (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden()) {
                mProgressDialogFragment.showDialog(getFragmentManager());
            }
        }
        // Failure only dismisses the progress dialog, with state loss allowed since it may run
        // after the fragment's state is saved. No message is shown.
        new QiniuUploader().upload(1, path, new QiniuUploader.UploadListener() {
            @Override
            public void onFailed() {
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onSucceed(String url, String sectionID) {
            }

            @Override
            public void onSucceed(String url) {
                ImageLoader.getInstance().displayImage("file://" + path, userAva,
                        ImageOptionsProvider.getInstance().getFileImageOptions());

                // The uploaded URL goes in the second, avatar argument.
                UserEntity entity = new UserEntity(null, url, null, null, null, null);
                final String json = JsonHelper.toJson(entity);
                final RequestBody body = JsonRequestBodies.toJsonBody(json);
                getSubscriptions().add(ApiClient.getInstance().apiService().patchUser(body)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onCompleted() {

                            }

                            // A failed patch dismisses the progress dialog and, while attached,
                            // shows a fixed failure message.
                            @Override
                            public void onError(Throwable e) {
                                if (mProgressDialogFragment != null) {
                                    mProgressDialogFragment.dismissAllowingStateLoss();
                                }
                                if (isAdded()) {
                                    SystemMsgService.show("头像上传失败");
                                }
                            }

                            @Override
                            public void onNext(UserInfoTemplate userInfoTemplate) {
                                onUserInfoLoaded(userInfoTemplate);
                            }

                            // On success the reply is saved and the progress dialog closed.
                            // userAva already shows the local file, so it is not reloaded.
                            public void onUserInfoLoaded(UserInfoTemplate userInfoTemplate) {
                                RxBus.getInstance().post(new SourceEvent(4102));
                                if (userInfoTemplate != null) {
                                    UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                }

                                if (mProgressDialogFragment != null) {
                                    mProgressDialogFragment.dismissAllowingStateLoss();
                                }
                            }
                        }));
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * Called only from initUI with the stored URL. It appends a fixed thumbnail query to the URL
     * and loads the result with the avatar display options.
     */
    private void loadUserAvatar(String userAvaUrl) {
        if (!TextUtils.isEmpty(userAvaUrl)) {
            // request a 200px wide thumbnail of the avatar
            final String ava = userAvaUrl + "?imageMogr2/thumbnail/200x";
            ImageLoader.getInstance().displayImage(ava, userAva, ImageOptionsProvider.getInstance().getAvatarImageOptions());
        }
    }
}
