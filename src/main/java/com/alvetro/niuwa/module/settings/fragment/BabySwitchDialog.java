/*
 * Shows the per-baby action menu from the settings page: open a naming web page, edit the baby,
 * make it the current baby, or cancel. Before show, the caller supplies the baby fields through
 * setData and a SwitchBabyClickedListener, because initUI reads them when the view is created. A
 * click forwards to the listener, starts InternalWebActivity, or does nothing, and every click
 * then dismisses the dialog. The "set as current" row and its divider appear only when choosing
 * the baby would change the current selection.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.forum.detail.ForumSortingDlg;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class BabySwitchDialog extends DialogFragment implements android.view.View.OnClickListener{


    /**
     * Both tags are built from ForumSortingDlg's class name. FRAGMENT_TAG is the key that
     * findOrCreateFragment looks up and show adds under.
     */
    private static final String TAG = ForumSortingDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = ForumSortingDlg.class.getCanonicalName();


    private LayoutInflater mInflater;
    private boolean isShowing = false;
    /**
     * May stay null; onClick checks it before forwarding the switch and modify clicks.
     */
    private SettingPageFragment.SwitchBabyClickedListener listener;
    private String babyId;
    private String nick;
    private String birthday;
    private String avatarUrl;
    private String gender;
    /**
     * This baby's position in the user's baby list. It is compared with the chosen index and
     * passed back when switching.
     */
    private int index;

    /**
     * Returns the fragment found under FRAGMENT_TAG, cast to this type, or a new instance that is
     * not yet attached.
     */
    public static BabySwitchDialog findOrCreateFragment(final FragmentManager fm) {
        BabySwitchDialog dlg = (BabySwitchDialog) fm.findFragmentByTag(FRAGMENT_TAG);
        if (dlg == null){
            dlg = new BabySwitchDialog();
        }

        return dlg;
    }

    /**
     * Call before show. The values are kept only in fields, not in fragment arguments, and initUI
     * and onClick read them from there.
     */
    public void setData(String id, String nickName, String birthday, String Url, String gender,  int index){
        this.babyId = id;
        nick = nickName;
        this.birthday = birthday;
        this.avatarUrl = Url;
        this.index = index;
        this.gender = gender;

    }

    public void setClickSwitchBabyListener(SettingPageFragment.SwitchBabyClickedListener l){
        listener = l;
    }

    public void show(final FragmentManager fm) {
        try {
            final FragmentTransaction ft = fm.beginTransaction();
            // The add is skipped when the fragment is already added or marked as showing. An
            // IllegalStateException from the transaction is swallowed.
            if (!isShowing && !isAdded()){
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ex) {

        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // On a 1080-pixel screen, 1080 * 9 / 10 = 972 pixels wide, with the height wrapping the
        // content.
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);


        getDialog().setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mInflater = inflater;

        View root = inflater.inflate(R.layout.baby_switch_dialog_layout, container);
        initUI(root);
        return root;
    }

    private void initUI(View root) {
        TextView nameForBaby = (TextView)root.findViewById(R.id.name_for_baby);
        nameForBaby.setOnClickListener(this);

        TextView mBabyName = (TextView) root.findViewById(R.id.baby_name);
        mBabyName.setText(nick);

        TextView mModifyBaby = (TextView) root.findViewById(R.id.modify_baby);
        mModifyBaby.setOnClickListener(this);

        TextView mSetCurrentBaby = (TextView)root.findViewById(R.id.set_as_current_baby);
        // Switching is offered only when the user has at least two babies.
        boolean showCurrentSwitch = UserInfoManager.getInstance().getBabyCount() <= 1 ? false : true;
        // Example: with three babies and chosen index 0, the row shows for index 2 but is hidden
        // for index 0, because that baby is already current.
        if (showCurrentSwitch && index == UserInfoManager.getInstance().loadChosenBabyIndex()) {
            showCurrentSwitch = false;
        }
        mSetCurrentBaby.setVisibility(showCurrentSwitch ? View.VISIBLE : View.GONE);
        mSetCurrentBaby.setOnClickListener(this);

        // The divider follows the row's visibility, so no stray separator is left when the row is
        // hidden.
        root.findViewById(R.id.divider_3).setVisibility(!showCurrentSwitch ? View.GONE : View.VISIBLE);

        View mCancel = root.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Every branch, including cancel, reaches the single dismiss at the end; cancel has
        // nothing else to do.
        switch (v.getId()) {
            case R.id.set_as_current_baby:
                if (listener != null) {
                    listener.onClickSwitchBaby(index);
                }

                break;
            case R.id.name_for_baby:
                // In test mode the host gets a development subdomain prefix. The baby id is added
                // as the naming_bid query parameter, encoded by Uri.Builder.
                String url = "https://" + (SdkConfig.TEST_MODE ? "dev." : "") +
                        "babyapp.example/babyname.html";
                Uri uri = Uri.parse(url);
                Uri.Builder uriBuilder = uri.buildUpon();
                uriBuilder.appendQueryParameter("naming_bid", babyId);
                url = uriBuilder.toString();
                // isAdded guards getContext and startActivity, which both need an attached host.
                if (isAdded()) {
                    AnalyticsTracker.getInstance().trackEvent("Baby Nickname View");
                    Intent intent = new Intent(getContext(), InternalWebActivity.class);
                    intent.putExtra("key_url", url);
                    startActivity(intent);
                }

                break;

            case R.id.modify_baby:

                if (listener != null) {
                    // Passes the fields exactly as setData last stored them.
                    listener.onClickModifyBaby(babyId, nick, birthday, avatarUrl, gender);
                }

                break;
            case R.id.cancel:

                break;
        }
        dismissAllowingStateLoss();
    }
}
