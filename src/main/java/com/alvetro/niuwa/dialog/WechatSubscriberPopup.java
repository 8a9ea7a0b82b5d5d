/*
 * Shows a full-screen modal popup from a fixed layout with an image, a content text and one action
 * button. The constructor inflates the layout and wires the views once; callers fill them through
 * the setters, call show(), and later dismiss(). This object is the dialog's cancel and dismiss
 * listener and the button's click listener, and it forwards each event to the caller listener set
 * at that moment. Starting with both cancel flags off, the popup closes only through dismiss()
 * until setCancelable or setCancelableOutside changes that.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;

public class WechatSubscriberPopup
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {

    private Dialog dialog = null;

    private RatioImageView shareImage;
    private TextView contentText;
    private TextView shareButton;
    /**
     * While null, a tap on the button is ignored.
     */
    public ButtonClickListener clickListener;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private Context context;

    public WechatSubscriberPopup(Context context) {
        this.context = context;
        initView(context);
    }

    /**
     * Inflated without a parent; setContentView attaches the root and supplies its layout params.
     */
    @SuppressLint("InflateParams")
    private void initView(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_wechat_subscriber, null);
        shareImage = (RatioImageView) rootView.findViewById(R.id.share_iv);
        contentText = (TextView) rootView.findViewById(R.id.content);
        shareButton = (TextView) rootView.findViewById(R.id.share_tv);
        // The button is the only view wired to onClick.
        shareButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(rootView);
        // The back key and outside touches both start disabled, so only dismiss() closes the popup
        // at first.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the image's params with fresh LinearLayout ones: the width is always MATCH_PARENT
     * and only the height in pixels comes from the caller, e.g. 400 gives a full-width view 400
     * pixels tall, and margins from the layout are lost.
     */
    public void setImageHeight(int height) {
        if (shareImage != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.height = height;
            shareImage.setLayoutParams(params);
        }
    }

    public void setImageRatio(float ratio) {
        if (shareImage != null) {
            shareImage.setRatio(ratio);
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * Skips the call if the popup is already showing, and swallows any exception from Dialog.show,
     * so a failed show goes unreported.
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
     * Dismissing fires onDismiss and, through it, dismissListener.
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
     * A cancel also leads to a dismiss, so the cancel and dismiss listeners both run.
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
     * Glide fetches the image off the main thread, with a gray placeholder until it arrives and a
     * center crop.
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
     * Null or empty content leaves the current text unchanged.
     */
    public void setContent(String content) {
        if (contentText != null && !TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    /**
     * Null or empty text leaves the button's current label unchanged.
     */
    public void setShareButtonText(String content) {
        if (shareButton != null && !TextUtils.isEmpty(content)) {
            shareButton.setText(content);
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

    /**
     * Sets the back key and outside touches together; setCancelable alone leaves outside touches
     * off.
     */
    public void setCancelableOutside(boolean canCancel) {
        if (dialog != null) {
            dialog.setCancelable(canCancel);
            dialog.setCanceledOnTouchOutside(canCancel);
        }
    }

    /**
     * GONE hides the button and frees its space in the layout.
     */
    public void hideShareButton() {
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
    }

}
