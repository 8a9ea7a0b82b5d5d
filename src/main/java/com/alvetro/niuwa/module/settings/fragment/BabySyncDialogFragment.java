/*
 * Asks the user to confirm syncing baby data. Confirming fetches the global template from the API
 * and starts MainActivity; cancelling finishes the host activity. The confirm click shows a
 * ProgressDialogFragment, subscribes on the io scheduler with results delivered on the main
 * thread, and dismisses this dialog right away, so the request outlives the dialog. On a response,
 * the subscriber copies the server's user b field into the stored user info, saves it, posts a
 * SourceEvent, and starts MainActivity through the activity captured in onAttach. The request's
 * subscription lives in mSubscriptions, obtained through getSubscriptions, and the subscriber's
 * callbacks unsubscribe it when the request ends.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BabySyncDialogFragment extends DialogFragment {

    private static final String TAG = BabySyncDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = BabySyncDialogFragment.class.getCanonicalName();

    /**
     * Captured in onAttach so the response handler can start MainActivity after this dialog has
     * been dismissed and detached, when getActivity would return null.
     */
    private Activity mActivity;
    private boolean isShowing = false;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public static BabySyncDialogFragment findOrCreateFragment(final FragmentManager fm) {
        BabySyncDialogFragment dlg = (BabySyncDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (dlg == null) {
            dlg = new BabySyncDialogFragment();
        }

        return dlg;
    }

    /**
     * Passes the current set through RxUtils.ensureSubscriber and keeps the result, so new work is
     * added to whatever that returns. Add work through this method rather than through the field
     * directly.
     */
    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
        return mSubscriptions;
    }


    /**
     * Back press or an outside touch finishes the host. The null check covers a cancel that
     * arrives after detach.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }

    }

    public void show(final FragmentManager fm) {
        try {
            final FragmentTransaction ft = fm.beginTransaction();
            // The add is skipped when the fragment is already shown or attached. A swallowed
            // IllegalStateException leaves isShowing unchanged.
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ex) {

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a 1080-pixel screen, 1080 * 8 / 10 = 864 pixels wide.
        int width = SystemUtils.getScreenWidth() * 8 / 10;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_sync_dlg_layout, container);
        view.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.confirm).setOnClickListener(mOnClickListener);
        return view;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    // Cancel finishes the host and then falls through to the shared dismiss below.
                    getActivity().finish();
                    break;
                case R.id.confirm:
                    ProgressDialogFragment pdf = ProgressDialogFragment.getInstance(getFragmentManager());
                    // showDialog is called in every case except an instance that is both added and
                    // hidden. Visible or unattached instances both get it.
                    if (pdf != null && (!(pdf.isAdded() && pdf.isHidden()))) {
                        pdf.showDialog(getFragmentManager());
                    }
                    // The platform constant and the app version code are sent with the request.
                    // Work runs on the io scheduler and callbacks arrive on the main thread, where
                    // the UI work below is allowed.
                    getSubscriptions().add(ApiClient.getInstance().apiService().fetchGlobe(SdkConfig.PLATFORM, SystemUtils.getVersionCode())
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {
                                    // Unsubscribing the set also ends anything else added through
                                    // getSubscriptions.
                                    RxUtils.unsubscribeSafely(mSubscriptions);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure only the progress dialog is closed. No navigation
                                    // happens and the host is left as it is.
                                    RxUtils.unsubscribeSafely(mSubscriptions);
                                    if (pdf != null) {
                                        pdf.dismissAllowingStateLoss();
                                    }
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleGlobeTemplate((GlobeTemplate) o);
                                }

                                public void handleGlobeTemplate(GlobeTemplate globeTemplate) {

                                    if (globeTemplate != null) {

                                        if (UserInfoManager.getInstance().isLoggedIn()) {
                                            UserInfoTemplate curUser = UserInfoManager.getInstance().getUserInfoTemplate();
                                            // Only the b field comes from the response; the rest
                                            // of the stored user record is kept and saved back
                                            // whole.
                                            curUser.data.b = globeTemplate.data.user.b;
                                            UserInfoManager.getInstance().saveTemplate(curUser);
                                            // Posted after saveTemplate, so the event follows the
                                            // saved update.
                                            RxBus.getInstance().post(new SourceEvent(4097));
                                        }

                                        // mActivity is used because this fragment has already been
                                        // dismissed by the time the response arrives.
                                        if (mActivity != null) {
                                            Intent rootIntent = new Intent();
                                            rootIntent.setClass(mActivity, MainActivity.class);
                                            mActivity.startActivity(rootIntent);
                                        }

                                        // On the success path, the progress dialog closes only
                                        // after navigation has been started.
                                        if (pdf != null) {
                                            pdf.dismissAllowingStateLoss();
                                        }

                                    }
                                }
                            })
                    );
                    break;
            }
            // Runs immediately after subscribing, so the request continues without this dialog.
            // For cancel it runs after finish.
            dismissAllowingStateLoss();
        }
    };
}
