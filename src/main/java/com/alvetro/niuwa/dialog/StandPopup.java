/*
 * Shows a full-screen modal popup with an image, title, subtitle, content text and one action
 * button. The layout is either the default one or one the caller passes in. The constructor
 * inflates the layout and wires the views once. Callers then style and fill the views through the
 * setters and call show(), and later dismiss(). This object is the dialog's cancel and dismiss
 * listener and the button's click listener, and it forwards each event to the caller listener set
 * at that moment. The dialog starts closable only through dismiss(), until setCancelable or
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;

public class StandPopup
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {

    private Dialog dialog = null;
    /**
     * Stays 0 with the one-argument constructor, which selects the default layout in initView.
     */
    private int layoutId;
    private View rootContainer;
    private RatioImageView shareImage;
    private TextView contentText;
    private TextView shareButton;
    private TextView titleText;
    private TextView subTitleText;
    public ButtonClickListener clickListener;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private Context context;

    public StandPopup(Context context) {
        this.context = context;
        initView(context);
    }

    /**
     * A custom layout must contain share_tv, because initView sets its click listener without a
     * null check; the other views may be missing, since every setter checks its view for null.
     */
    public StandPopup(Context context, int layoutRes) {
        this.context = context;
        this.layoutId = layoutRes;
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any positive id wins, so passing 0 here behaves the same as the one-argument
        // constructor.
        View rootView = inflater.inflate(layoutId > 0 ? layoutId : R.layout.layout_stand_pop, null);
        rootContainer = rootView.findViewById(R.id.root_container);
        shareImage = (RatioImageView) rootView.findViewById(R.id.share_iv);
        contentText = (TextView) rootView.findViewById(R.id.content);
        shareButton = (TextView) rootView.findViewById(R.id.share_tv);
        titleText = (TextView) rootView.findViewById(R.id.title);
        subTitleText = (TextView) rootView.findViewById(R.id.suTitle);
        // Only this button routes clicks to onClick, so only the share_tv case in onClick can
        // match.
        shareButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(rootView);
        // With both flags false, neither the back key nor a touch outside closes the popup.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds fresh LinearLayout params, so the image's parent must be a LinearLayout; the
     * MATCH_PARENT and WRAP_CONTENT defaults are overwritten at once, so setImageSize(600, 300)
     * gives a 600 by 300 pixel view, and any margins set in the layout are dropped.
     */
    public void setImageSize(int width, int height) {
        if (shareImage != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.height = height;
            params.width = width;
            shareImage.setLayoutParams(params);
        }
    }

    public void setImageRatio(float ratio) {
        if (shareImage != null) {
            shareImage.setRatio(ratio);
        }
    }

    /**
     * Takes a drawable resource id and resolves it through the context.
     */
    public void setRootBackground(int bg) {
        if (rootContainer != null) {
            rootContainer.setBackground(context.getResources().getDrawable(bg));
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
     * A repeat call while showing does nothing; an exception from Dialog.show is caught and
     * dropped, so the popup just stays hidden.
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
     * A real dismiss triggers onDismiss, which reaches dismissListener if one is set.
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
     * listeners run.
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
     * Glide loads asynchronously with a gray placeholder and a center crop.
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
     * A null or empty content keeps whatever text the view already has.
     */
    public void setContent(String content) {
        if (contentText != null && !TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    /**
     * Unlike setContent, a null title is still applied here, and the view is made visible even
     * then.
     */
    public void setTitle(String tilte) {
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(tilte);
        }
    }

    public void setSubTitle(String subTitle) {
        if (subTitleText != null) {
            subTitleText.setText(subTitle);
        }
    }

    public void setShareButtonText(String content) {
        if (shareButton != null && !TextUtils.isEmpty(content)) {
            shareButton.setText(content);
        }
    }

    /**
     * Puts the drawable id at the start of the button text and clears the other three sides; 0
     * removes the icon.
     */
    public void setShareButtonIcon(int id) {
        if (shareImage != null) {
            shareButton.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        }
    }

    /**
     * Both arguments are resource ids, not resolved color or drawable values.
     */
    public void setShareButtonStyle(int txtColor, int bg) {
        if (shareButton != null) {
            shareButton.setTextColor(context.getResources().getColor(txtColor));
            shareButton.setBackground(context.getResources().getDrawable(bg));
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
     * Sets the back-key and outside-touch rules together, whereas setCancelable changes only the
     * back key.
     */
    public void setCancelableOutside(boolean canCancel) {
        if (dialog != null) {
            dialog.setCancelable(canCancel);
            dialog.setCanceledOnTouchOutside(canCancel);
        }
    }

    /**
     * GONE also removes the button's space from the layout.
     */
    public void hideShareButton() {
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
    }

}
