/*
 * Shows a full-screen course recommendation made of an overlay image, a sample cover image, a line
 * of text and a continue button. Two analytics events, one for the show and one for the button
 * click, each carry the recommend ID and source URL. The constructor stores those values, records
 * the show event, then inflates and sizes the views. Callers fill in the images and text
 * afterwards through the load and set methods. Touching the overlay image or the footer closes the
 * dialog, the continue button reports a click and calls the ContinueListener, and cancel and
 * dismiss events are forwarded to optional listeners.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class RecommendCourseDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Height-to-width ratio applied to the overlay image in sizeIconDesc.
     */
    public static final float ICON_DESC_RATIO = 0.5f;
    /**
     * Height-to-width ratio applied to the cover image in layoutCenterIcon.
     */
    public static final float CENTER_ICON_RATIO = 0.75f;
    public static final String TAG = RecommendCourseDialog.class.getSimpleName();

    private Dialog dialog = null;
    private Context context;

    /**
     * Read by both analytics reports; the constructor assigns it before createDialog because the
     * show event is sent from there.
     */
    public String sourceUrl; // 来源URL
    public String recommendId; // 推荐课程ID

    private ImageView iconDescImage;
    private ImageView centerIconImage;
    private TextView chineseText;
    private TextView continueButton;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public ContinueListener clickListener;

    public RecommendCourseDialog(Context context, String sourceUrl, String recommendId) {
        this.context = context;
        this.sourceUrl = sourceUrl;
        this.recommendId = recommendId;
        createDialog(context);
    }

    @SuppressLint("InflateParams")
    private void createDialog(Context context) {
        // Sent during construction, before show(), so the show event is recorded even if the
        // dialog is never displayed.
        reportShow();
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_recommend_course, null);
        iconDescImage = (ImageView) rootView.findViewById(R.id.icon_desc);
        iconDescImage.setOnTouchListener(this);
        // Touches on the footer go through onTouch just like touches on the overlay image, and
        // both close the dialog.
        rootView.findViewById(R.id.recommend_course_footer).setOnTouchListener(this);
        centerIconImage = (ImageView) rootView.findViewById(R.id.center_icon);
        // The icon_desc view must sit directly inside a RelativeLayout, because sizeIconDesc casts
        // its existing params to RelativeLayout.LayoutParams.
        sizeIconDesc(iconDescImage);
        layoutCenterIcon(centerIconImage);

        chineseText = (TextView) rootView.findViewById(R.id.txt);

        continueButton = (TextView) rootView.findViewById(R.id.continue_study_btn);
        continueButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(rootView);
        // Not cancelable by default; the touch handlers and setDismissible are the ways to close
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置图片尺寸
     * @param iconDescImg The image view of icon desc text
     */
    private void sizeIconDesc(ImageView iconDescImg) {
        // The width is 200 dp in pixels and the height is half of that. For example, if
        // dpToPx(200) returns 600, the image becomes 600 by 300. The existing params are changed
        // in place, so any rules from the layout XML are kept.
        int strWidth = DensityUtil.dpToPx(200.0f);
        int strHeight = (int) ((float) strWidth * ICON_DESC_RATIO);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconDescImg.getLayoutParams();
        params.width = strWidth;
        params.height = strHeight;
        if (iconDescImg != null) {
            iconDescImg.setLayoutParams(params);
        }
    }

    private void reportShow() {
        Map<String, Object> maps = new HashMap<>();
        maps.put("ID", recommendId);
        maps.put("Source URL", sourceUrl);
        AnalyticsTracker.getInstance().trackEvent("Recommended Dialog", maps);
    }

    /**
     * 定位图片位置
     * @param mCenterIcon
     */
    private void layoutCenterIcon(ImageView mCenterIcon) {
        // The width is the screen width minus 40 dp, and the height is three quarters of the
        // width. For example, a 1080 px screen with dpToPx(40) returning 120 gives 960 by 720.
        int width = SystemUtils.getScreenWidth() - DensityUtil.dpToPx(40.0f);
        int height = (int) (width * CENTER_ICON_RATIO);
        // These new params replace whatever the XML gave, so the position is set again here: below
        // icon_desc and centered horizontally. The MATCH_PARENT and WRAP_CONTENT arguments are
        // overwritten by the next two lines.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        params.addRule(RelativeLayout.BELOW, R.id.icon_desc);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (mCenterIcon != null) {
            mCenterIcon.setLayoutParams(params);
        }
    }

    /**
     * 设置继续按钮文案
     * @param btnText The show text of the confirm button
     */
    public void setButtonText(String btnText) {
        if (continueButton != null) {
            // A null or empty label leaves the layout's default button text in place.
            if (!TextUtils.isEmpty(btnText)) {
                continueButton.setText(btnText);
            }
        }
    }

    /**
     * 加载蒙板文字浮层
     * @param iconDescUrl The url of the icon desc image
     */
    public void loadIconDesc(String iconDescUrl) {
        if (iconDescImage != null) {
            // An empty URL is skipped, leaving the image as it was. Otherwise the image loads
            // asynchronously through the ImageLoader singleton with the shared display options.
            if (!TextUtils.isEmpty(iconDescUrl)) {
                ImageLoader.getInstance().displayImage(
                        iconDescUrl, iconDescImage, ImageOptionsProvider.getInstance().getDisplayOptions());
            }
        }
    }

    /**
     * 加载下部样例图
     * @param coverUrl The url of the cover image
     */
    public void loadCenterIcon(String coverUrl) {
        if (centerIconImage != null) {
            if (!TextUtils.isEmpty(coverUrl)) {
                ImageLoader.getInstance().displayImage(
                        coverUrl, centerIconImage, ImageOptionsProvider.getInstance().getDisplayOptions());
            }
        }
    }

    /**
     * 加载蒙板上部文字
     * @param chineseTxt
     */
    public void setChineseText(String chineseTxt) {
        if (chineseText != null) {
            // A null or empty string leaves the layout's default text.
            if (!TextUtils.isEmpty(chineseTxt)) {
                chineseText.setText(chineseTxt);
            }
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.continue_study_btn:
                // The click is reported before the listener runs, so it is logged even when no
                // listener is set.
                reportClick();
                if (clickListener != null) {
                    clickListener.onContinue();
                }
                break;
        }
    }

    private void reportClick() {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", recommendId);
        map.put("Source URL", sourceUrl);
        AnalyticsTracker.getInstance().trackEvent("Recommended Dialog Click", map);
    }

    public void setClickListener(ContinueListener listener) {
        this.clickListener = listener;
    }

    /**
     * Switches back-key cancel and outside-touch cancel together; setCancelable changes only the
     * back key.
     */
    public void setDismissible(boolean canDismiss) {
        if (dialog != null) {
            dialog.setCancelable(canDismiss);
            dialog.setCanceledOnTouchOutside(canDismiss);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (id) {
            case R.id.icon_desc:
                if (iconDescImage != null) {
                    // Posting delays dismiss until the current touch event has finished
                    // dispatching. Each event of a gesture (down, move, up) posts one dismiss;
                    // only the first finds the dialog showing, and the later ones do nothing.
                    iconDescImage.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
                break;
            case R.id.recommend_course_footer:
                if (iconDescImage != null) {
                    iconDescImage.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
                break;
        }
        // Returning true consumes every touch on both views, so nothing beneath them receives
        // those touches.
        return true;
    }

    public interface ContinueListener {
        void onContinue();
    }
}
