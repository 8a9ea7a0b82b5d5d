/*
 * Shows a full-screen confirmation with an image, a message and two buttons, using either a
 * default layout or a layout ID passed to the constructor. The constructor inflates the layout and
 * wires the buttons. Callers then set the image (by resource, URL, size or ratio) and the texts
 * before calling show. The re-acquire button calls the ConfirmListener and the understand button
 * closes the dialog. Cancel and dismiss events are forwarded to optional listeners.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;

/**
 * 微信领取课程确认弹框
 */

public class WechatConfirmDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, View.OnClickListener {
    private Dialog dialog = null;
    private Context context;
    private RatioImageView image;
    private TextView contentText;
    private TextView reAcquireButton;
    private TextView understandButton;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Stays 0 with the one-argument constructor, which makes createDialog pick the default layout.
     */
    private int layoutId;

    public ConfirmListener clickListener;

    public WechatConfirmDialog(Context context) {
        this.context = context;
        createDialog(context);
    }

    public WechatConfirmDialog(Context context, int layoutId) {
        this.context = context;
        // Assigned before createDialog because createDialog reads it to choose the layout.
        this.layoutId = layoutId;
        createDialog(context);
    }

    @SuppressLint("InflateParams")
    private void createDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any positive ID is inflated as given, and 0 or a negative value falls back to the
        // default layout. For example, new WechatConfirmDialog(ctx) leaves layoutId at 0 and gets
        // the default layout.
        View rootView = inflater.inflate(
                layoutId > 0 ? layoutId : R.layout.layout_confirmwechat_acquire_course_pop, null);

        // A custom layout must provide iv as a RatioImageView and must also contain reAcquire and
        // understand, because both buttons get listeners without null checks.
        image = (RatioImageView) rootView.findViewById(R.id.iv);
        contentText = (TextView) rootView.findViewById(R.id.content);
        reAcquireButton = (TextView) rootView.findViewById(R.id.reAcquire);
        understandButton = (TextView) rootView.findViewById(R.id.understand);

        reAcquireButton.setOnClickListener(this);
        understandButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(rootView);
        // Not cancelable by default; the understand button, dismiss or setDismissible are the ways
        // to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
    /**
     * 设置图片尺寸
     *
     * @param width  图片宽度
     * @param height 图片高度
     */
    public void setImageSize(int width, int height) {

        if (image != null) {
            // The new params carry no layout rules, so positioning rules the XML gave the image
            // are dropped. width and height are applied as raw pixel values.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.width = width;
            lp.height = height;

            image.setLayoutParams(lp);
        }
    }

    public void setImageRatio(float ratio){
        if(image != null){
            image.setRatio(ratio);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void show() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                if (context != null) {
                    dialog.show();
                }
            }
        } catch (Exception ignore) {
            // TODO: handle exception
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignore) {
            // TODO: handle exception
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setImageResource(int resourceId) {
        if (image != null) {
            image.setImageResource(resourceId);
        }
    }

    public void loadImage(String url) {
        if (image != null) {
            // Skips loading when there is no context. Otherwise Glide shows the gray placeholder
            // while loading and center-crops the result to fill the view.
            if(context == null){
                return;
            }

            Glide.with(context)
                    .load(url)
                    .placeholder(R.color.image_placeholder_gray)
                    .centerCrop()
                    .into(image);
        }
    }

    public void setContent(String content) {
        // A null or empty message leaves the layout's text unchanged.
        if (contentText != null && !TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    public void setSubTitle(String content) {
        if (understandButton != null) {
            // Unlike setContent, a null or empty string is applied here and blanks the button
            // text.
            understandButton.setText(content);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.reAcquire:
                if(clickListener != null){
                    clickListener.onReAcquire();
                }
                break;
            case R.id.understand:
                // Closes the dialog without notifying clickListener; the dismiss listener is still
                // told through onDismiss.
                dismiss();
                break;
        }
    }

    public void setClickListener(ConfirmListener listener){
        this.clickListener = listener;
    }


    public void setDismissible(boolean canDismiss) {
        if (dialog != null) {
            dialog.setCancelable(canDismiss);
            dialog.setCanceledOnTouchOutside(canDismiss);
        }
    }

    public void hideReAcquire(){
        if(reAcquireButton != null){
            // GONE removes the button from the layout rather than only hiding it, so the remaining
            // views take up its space.
            reAcquireButton.setVisibility(View.GONE);
        }
    }

    public interface ConfirmListener {
        void onReAcquire();
        void onConfirm();
    }

}
