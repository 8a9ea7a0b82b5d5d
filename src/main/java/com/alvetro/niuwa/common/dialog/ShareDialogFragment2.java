/*
 * Shows a one-off share prompt as a dialog whose image, colours and analytics events depend on an
 * integer share type. The share data comes from setShareData or from a Parcelable argument, and
 * bindView fills the layout from it when the view is created. A tap on either share control logs a
 * click event, dismisses the dialog and passes the share data to a weakly held Callback.
 * Cancelling by back press or outside touch instead reaches onCancel, which calls the callback's
 * onDone. The fragment is added under its canonical class name as tag, so getInstance and
 * onDismiss can find it again.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareDialogFragment2 extends DialogFragment {
    private static final String SIMPLE_CLASS_NAME = ShareDialogFragment2.class.getSimpleName();
    private static final String CANONICAL_CLASS_NAME = ShareDialogFragment2.class.getCanonicalName();

    public static final String SHARE_RESOURCE_KEY = "SHARE_RESOURCE";
    /**
     * Held only weakly, so the caller must keep its own strong reference to the callback; once it
     * is collected, neither onResult nor onDone is delivered.
     */
    private WeakReference<Callback> callback;
    private ShareInfoTemplate shareInfo;
    private View rootView;
    /**
     * Expected to be 0 to 4. Any other value keeps the layout's default look and logs no events.
     * It is kept only in this field and is not written to the arguments, so an instance rebuilt by
     * the system starts at 0.
     */
    private int shareType;

    public ShareDialogFragment2() {
    }

    /**
     * Reuses the instance already registered under the class tag; otherwise it returns a new
     * instance with no arguments, so the caller must then call setShareData.
     */
    public static ShareDialogFragment2 getInstance(FragmentManager fm) {
        ShareDialogFragment2 fragment = (ShareDialogFragment2) fm.findFragmentByTag(CANONICAL_CLASS_NAME);
        if (fragment == null) {
            fragment = new ShareDialogFragment2();
        }
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = new WeakReference<Callback>(callback);
    }

    /**
     * Adds the fragment only when it is not yet added, so repeated calls do not stack dialogs.
     * commitAllowingStateLoss lets this run after the activity saved its state. An
     * IllegalStateException from the manager is dropped and nothing is shown.
     */
    public void show(FragmentManager fm) {
        if (null != fm) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                if (!isAdded()) {
                    ft.add(this, CANONICAL_CLASS_NAME);
                    ft.commitAllowingStateLoss();
                }

            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        // Runs after setShareData when that is called before show, so share data passed as an
        // argument replaces the value set directly; shareType is not touched here.
        Bundle bundle = getArguments();
        if (bundle != null) {
            shareInfo = (ShareInfoTemplate) bundle.getParcelable(SHARE_RESOURCE_KEY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips window sizing while the host is gone or closing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        Dialog dlg = getDialog();
        if (dlg != null && dlg.getWindow() != null) {
            // popup_width gives a fixed width, and height wraps the content.
            int width = (int) getResources().getDimension(R.dimen.popup_width);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dlg.getWindow().setLayout(width, height);
            // onStart runs after onCreateDialog, so these true values replace the false ones set
            // there, and the dialog ends up cancellable by back press and outside touch.
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Call this before show: bindView reads both values once, when the view is created.
     */
    public void setShareData(ShareInfoTemplate shareInfo, int shareType) {
        this.shareInfo = shareInfo;
        this.shareType = shareType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.h5_share_dialog, container);
        // Without share data the raw layout is shown with no text, images, analytics or click
        // handling.
        if (shareInfo != null && shareInfo.data != null) {
            bindView(rootView);
        }
        return rootView;
    }

    private void bindView(View rootView) {
        TextView content = (TextView) rootView.findViewById(R.id.content);
        RatioImageView shareIv = (RatioImageView) rootView.findViewById(R.id.share_iv);
        RoundedImageView roundedIv = (RoundedImageView) rootView.findViewById(R.id.rounded_share_iv);
        TextView shareTv = (TextView) rootView.findViewById(R.id.share_tv);
        View shareToSignlePengYouQuan = rootView.findViewById(R.id.share_to_single_pengyouquan);
        // Type 0 swaps the plain image for a rounded one loaded from data.img over a white rounded
        // background. Types 1, 2 and 4 only set a static image. Type 3 uses a 0.64 ratio image, a
        // blue bottom area and a visible title, and replaces shareTv with the single share
        // control.
        switch (shareType) {
            case 0:
                shareIv.setVisibility(View.GONE);
                roundedIv.setVisibility(View.VISIBLE);
                content.setTextColor(getResources().getColor(R.color.color_default_dark_gray));
                rootView.setBackground(getResources().getDrawable(R.drawable.round_corner_white_bg));
                ImageLoader.getInstance().displayImage(shareInfo.data.img, roundedIv, ImageOptionsProvider.getInstance().getShareImageOptions());
                break;
            case 1:
                shareIv.setImageResource(R.drawable.popimg_bookmarked_resource);
                break;
            case 2:
                shareIv.setImageResource(R.drawable.popimg_bookmarked_resource);
                break;
            case 3:
                shareIv.setVisibility(View.VISIBLE);
                roundedIv.setVisibility(View.GONE);
                shareIv.setRatio(0.64f);
                rootView.findViewById(R.id.bottom_container).setBackground(getResources().getDrawable(R.drawable.round_corner_blue_bg));
                shareIv.setImageResource(R.drawable.img_pop_download);
                rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                shareToSignlePengYouQuan.setVisibility(View.VISIBLE);
                shareTv.setVisibility(View.GONE);
                break;
            case 4:
                shareIv.setImageResource(R.drawable.popimg_bookmarked_topic);
                break;
        }

        // Logs an impression for the chosen type when the view is bound: an announcement event
        // with ID and source URL for type 0, otherwise a Type label under the fav or lock event.
        HashMap<String, Object> maps = new HashMap<String, Object>();
        switch (shareType) {
            case 0:
                maps.put("ID", shareInfo.data.uuid);
                maps.put("Source URL", shareInfo.data.target);
                AnalyticsTracker.getInstance().trackEvent("Announcement Dialog", maps);
                break;
            case 1:
                maps.put("Type", "Listen");
                AnalyticsTracker.getInstance().trackEvent("Post Fav Share Dialog", maps);
                break;
            case 2:
                maps.put("Type", "Watch");
                AnalyticsTracker.getInstance().trackEvent("Post Fav Share Dialog", maps);
                break;
            case 3:
                maps.put("Type", "Listen DL");
                AnalyticsTracker.getInstance().trackEvent("Lock Share Dialog", maps);
                break;
            case 4:
                maps.put("Type", "Post");
                AnalyticsTracker.getInstance().trackEvent("Post Fav Share Dialog", maps);
                break;
        }

        // Text and button label come from the share data for every type.
        content.setText(shareInfo.data.text);
        shareTv.setText(shareInfo.data.button);

        // Both share controls go to the same handler. Which one the user sees depends on type 3,
        // but both get a listener.
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogFragment2.this.onShareClicked();
            }
        });
        shareToSignlePengYouQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogFragment2.this.onShareClicked();
            }
        });
    }

    /**
     * Type 0 logs an announcement click with ID and URL. Types 1 to 4 log "Share Click" with a
     * per-type Source and Type "Circle". Any other type logs nothing but still dismisses and
     * reports the result.
     */
    private void onShareClicked() {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        switch (shareType) {
            case 0:
                maps.put("ID", shareInfo.data.uuid);
                maps.put("Source URL", shareInfo.data.target);
                AnalyticsTracker.getInstance().trackEvent("Announcement Dialog Click", maps);
                break;
            case 1:
                maps.put("Source", "Post Fav Listen");
                maps.put("Type", "Circle");
                AnalyticsTracker.getInstance().trackEvent("Share Click", maps);
                break;
            case 2:
                maps.put("Source", "Post Fav Watch");
                maps.put("Type", "Circle");
                AnalyticsTracker.getInstance().trackEvent("Share Click", maps);
                break;
            case 3:
                maps.put("Source", "Lock Listen DL");
                maps.put("Type", "Circle");
                AnalyticsTracker.getInstance().trackEvent("Share Click", maps);
                break;
            case 4:
                maps.put("Source", "Post Fav Post");
                maps.put("Type", "Circle");
                AnalyticsTracker.getInstance().trackEvent("Share Click", maps);
                break;
        }
        // Dismissing here does not go through onCancel, so onDone is not called on this path.
        // onResult is called after the dialog starts dismissing.
        dismissAllowingStateLoss();
        if (callback != null && callback.get() != null) {
            callback.get().onResult(shareInfo);
        }
    }

    /**
     * Only a real cancel (back or outside touch) reaches onCancel. Dismissal after a share click
     * does not notify onCancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null && callback.get() != null) {
            callback.get().onDone();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Looks up this dialog by its tag and adds a remove operation to a new transaction. Any
        // exception raised along the way is ignored.
        FragmentManager fm = getFragmentManager();
        try {
            if (fm != null) {
                Fragment frag = fm.findFragmentByTag(CANONICAL_CLASS_NAME);
                if (frag != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    if (ft != null) {
                        ft.remove(frag);
                    }
                }
            }
        } catch (Exception e) {

        }
        if (shareType == 0) {
        }
    }

}
