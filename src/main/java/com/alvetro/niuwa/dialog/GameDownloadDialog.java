/*
 * Presents a full-screen dialog that hosts a PrepareInteractResView showing resource download
 * progress, using one of two layouts chosen by the style value. The constructor inflates and wires
 * everything. On-screen back button clicks and back key releases both go to a BackListener, while
 * cancel and dismiss events go to caller listeners. close and destroy both unregister the view's
 * receiver, stop its animation and drop the back listener. destroy dismisses the dialog only once
 * the view reports its unzip finished, and it also clears the ImageLoader memory cache.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.util.KeyEventUtils;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.game.GameUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GameDownloadDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, View.OnClickListener {
    public static final String TAG = GameDownloadDialog.class.getSimpleName();

    private Dialog dialog = null;
    private Context context;
    /**
     * Kept after creation because setBackgroundByType must repeat the layout choice made in
     * createDialog.
     */
    private int style;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public ActionListener clickListener;

    public PrepareInteractResView downloadView;

    /**
     * Receives both the on-screen back button and the hardware back key; close and destroy set it
     * to null, after which neither press reaches anyone.
     */
    private BackListener backListener;

    private RelativeLayout container;

    public GameDownloadDialog(Context context, int style) {
        this.context = context;
        this.style = style;
        createDialog(context, style);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @SuppressLint("InflateParams")
    private void createDialog(Context context, int style) {
        dialog = new Dialog(context, R.style.FullScreen);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = null;
        // The GUAVATAR style gets its own layout and every other value falls back to the standard
        // one. Both layouts must contain downloadGameResView, since it is used without a null
        // check.
        if(style == PrepareInteractResView.GUAVATAR_RES_DOWNLOAD_STYLE) {
            rootView = inflater.inflate(R.layout.layout_download_guavatar_pop, null);
        } else {
            rootView = inflater.inflate(R.layout.layout_download_pop, null);
        }

        container = (RelativeLayout) rootView.findViewById(R.id.container);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        downloadView = (PrepareInteractResView) rootView.findViewById(R.id.downloadGameResView);
        downloadView.updateStyle(style);

        View backBtn = rootView.findViewById(R.id.action_back);
        // The back button is optional in the layout; without it only the hardware back key reaches
        // the BackListener.
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }

        dialog.setContentView(rootView);
        // By default back and outside touches do not close the dialog; onKey still reports back
        // releases to the BackListener, so the caller decides whether to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);

        // Clears the decor padding and sets the window to MATCH_PARENT in both directions, so the
        // content fills the screen whatever dialog size the theme would give.
        adjustWindow();
    }

    private void adjustWindow() {
        Window win = dialog.getWindow();
        if (win != null) {
            View v = win.getDecorView();
            v.setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(params);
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

    /**
     * If the dialog is showing but mHasFinishUnZipFile is still false, it stays on screen while
     * its receiver and animation are still torn down. The receiver is unregistered only when
     * hasRegister says it was registered. An exception at any step skips the remaining steps and
     * is ignored.
     */
    public void destroy() {
        try {
            if (dialog != null && dialog.isShowing()) {
                if (downloadView != null && downloadView.mHasFinishUnZipFile) {
                    dialog.dismiss();
                }
            }
            if (downloadView != null) {
                if (downloadView.hasRegister) {
                    downloadView.unRegisterReceiver();
                }
            }
            if (downloadView != null) {
                downloadView.stopApng();
            }

            if (backListener != null) {
                backListener = null;
            }

            // The ImageLoader instance is a singleton, so this clears images cached for every user
            // of it, not only this dialog.
            ImageLoader.getInstance().clearMemoryCache();

        } catch (Exception ignore) {
        }
    }

    /**
     * Does the same teardown as destroy, except that it dismisses whenever the dialog is showing
     * and leaves the ImageLoader cache alone.
     */
    public void close() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (downloadView != null) {
                if (downloadView.hasRegister) {
                    downloadView.unRegisterReceiver();
                }
            }
            if (downloadView != null) {
                downloadView.stopApng();
            }

            if (backListener != null) {
                backListener = null;
            }
        } catch (Exception ignore) {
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
            case R.id.action_back:
                if (backListener != null) {
                    backListener.onBackBtnPress();
                }
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the key to the dialog's default handling, which cancels only if
        // setCancelable or setDismissible turned cancelling on.
        if (KeyEventUtils.isKeyCodeBack(event) && KeyEventUtils.isActionUp(event)) {
            if (backListener != null) {
                backListener.onBackBtnPress();
            }
        }
        return false;
    }

    public void setClickListener(ActionListener listener) {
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

    /**
     * With the GUAVATAR style the type is ignored and a fixed color is used; otherwise GameUtil
     * maps the type to a drawable resource. Nothing happens if the layout has no container view.
     */
    public void setBackgroundByType(String type) {
        if (container != null) {
            if(style == PrepareInteractResView.GUAVATAR_RES_DOWNLOAD_STYLE)
                container.setBackgroundResource(R.color.color_F4C77B);
            else
                container.setBackground(context.getResources().getDrawable(GameUtil.getBgColorByType(type)));
        }
    }

    public interface ActionListener {
        void onAction();
    }

    public interface BackListener {
        void onBackBtnPress();
    }
}
