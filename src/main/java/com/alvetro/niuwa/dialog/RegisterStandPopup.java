/*
 * Shows a full-screen modal popup, inflated from a fixed layout, with an image, a content text, a
 * title that can be revealed and one action button. The constructor builds the Dialog and wires
 * the views once; callers then fill the views through the setters and call show(), and later
 * dismiss(). The popup registers itself as the dialog's cancel and dismiss listener and as the
 * button's click listener, then forwards each event to whichever caller listener is set at that
 * moment. The dialog starts closable only through dismiss(), until setCancelable or
 * setCancelableOutside loosens that.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;

public class RegisterStandPopup
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Created in initView and kept for the popup's whole life; show, dismiss and both cancel
     * settings all act on this one instance.
     */
    private Dialog dialog = null;

    private View rootContainer;
    private RatioImageView shareImage;
    private TextView contentText;
    private TextView shareButton;
    private TextView titleText;
    private View bottomBgContainer;
    /**
     * Set directly or through setClickListener; while it is null, taps on the button do nothing.
     */
    public ButtonClickListener clickListener;

    /**
     * Read at event time by onCancel and onDismiss, so it can be set or replaced even after the
     * dialog is showing.
     */
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private Context context;

    public RegisterStandPopup(Context context) {
        this.context = context;
        initView(context);
    }

    /**
     * The layout is inflated with no parent, so its root gets its layout params from
     * setContentView rather than from a container.
     */
    @SuppressLint("InflateParams")
    private void initView(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.register_layout_stand_pop, null);
        rootContainer = rootView.findViewById(R.id.root_container);
        shareImage = (RatioImageView) rootView.findViewById(R.id.share_iv);
        contentText = (TextView) rootView.findViewById(R.id.content);
        shareButton = (TextView) rootView.findViewById(R.id.share_tv);
        titleText = (TextView) rootView.findViewById(R.id.title);
        bottomBgContainer = rootView.findViewById(R.id.botton_bg_container);
        // Only the button gets this object as click handler, so onClick only ever receives
        // share_tv.
        shareButton.setOnClickListener(this);

        // The dialog reports to this object rather than straight to caller listeners; that is what
        // lets the caller's listeners be swapped after construction.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(rootView);
        // With both flags false, neither the back key nor a touch outside closes the popup, so
        // dismiss() is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Controls only the back key; outside touches stay ignored unless setCancelableOutside(true)
     * is called.
     */
    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * Calling show twice does nothing the second time; any exception from Dialog.show is caught
     * and dropped, which leaves the popup hidden without telling the caller.
     */
    public void show() {
        try {
            if (dialog != null && !dialog.isShowing() && context != null) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A real dismiss triggers onDismiss below, which reaches dismissListener.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * A cancel from the back key or an outside touch also dismisses the dialog, so both caller
     * listeners fire in that case.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setShareImageResource(int res) {
        if (shareImage != null) {
            shareImage.setImageResource(res);
        }
    }

    /**
     * Glide loads the image asynchronously, shows the gray placeholder until it arrives, then
     * center-crops it into the view.
     */
    public void loadShareImage(String img) {
        if (shareImage != null && context != null) {
            Glide.with(context)
                    .load(img)
                    .placeholder(R.color.image_placeholder_gray)
                    .centerCrop()
                    .into(shareImage);
        }
    }

    /**
     * A null content keeps the current text, while an empty string clears it.
     */
    public void setContent(String content) {
        if (contentText != null && content != null) {
            contentText.setText(content);
        }
    }

    /**
     * The title view becomes visible only here, and only for a non-null title.
     */
    public void setTitle(String title) {
        if (titleText != null && title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    public void setShareButtonText(String content) {
        if (shareButton != null && !TextUtils.isEmpty(content)) {
            shareButton.setText(content);
        }
    }

    /**
     * Both arguments are resource ids, for example R.color and R.drawable ids, not raw color
     * values; they are resolved through the context.
     */
    public void setShareButtonStyle(int txtColor, int bg) {
        if (shareButton != null) {
            shareButton.setTextColor(context.getResources().getColor(txtColor));
            shareButton.setBackground(context.getResources().getDrawable(bg));
        }
    }

    public void setBottomBackground(int drawable) {
        if (bottomBgContainer != null) {
            bottomBgContainer.setBackground(context.getResources().getDrawable(drawable));
        }
    }

    public interface ButtonClickListener {
        void onBtnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_tv:
                if (clickListener != null) {
                    clickListener.onBtnClick();
                }
                break;
            default:
                break;
        }
    }

    public void setClickListener(ButtonClickListener mClickListener) {
        this.clickListener = mClickListener;
    }

    public void setCancelableOutside(boolean canCancel) {
        if (dialog != null) {
            dialog.setCancelable(canCancel);
            dialog.setCanceledOnTouchOutside(canCancel);
        }
    }

    public void hideShareButton() {
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
    }

}
