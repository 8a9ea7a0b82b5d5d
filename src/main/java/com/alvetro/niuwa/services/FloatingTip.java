/*
 * Shows a short message in an overlay window pinned to the bottom centre of the screen, and falls
 * back to a Toast when isOverlayPermitted says no. showMessage updates the text of a popup that is
 * still up (textView non-null) or builds a new one through showPopup. A popup is removed after 2
 * seconds, on a click, on a touch outside its content view or when back is released. Each
 * successful removal calls the DismissListener.
 */
package com.alvetro.niuwa.services;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.viewcontainer.ViewContainer;

import java.lang.reflect.Method;

public final class FloatingTip implements View.OnClickListener, View.OnTouchListener, ViewContainer.KeyEventListener {

	private Context context;
	private CharSequence content;
	private WindowManager windowManager;
	private ViewContainer popupView;
	private View contentView;
	private DismissListener dismissListener;
	private TextView textView;

	public FloatingTip(Context application, CharSequence content) {
		this.context = application;
		this.content = content;
		windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isOverlayPermitted(Context context) {
		int sdkInt = Build.VERSION.SDK_INT;
		boolean permitted =  true;
		if (SystemUtils.isFlyme() || SystemUtils.isMiui()) {
			if (sdkInt >= Build.VERSION_CODES.KITKAT) {
				// 24 is the app-ops code for drawing over other apps
				permitted = checkOpAllowed(context, 24);
			} else {
				if (SystemUtils.isMiui()) {
					if ((context.getApplicationInfo().flags & 0x8000000) != 0x8000000) {
						permitted = false;
					}
				}
			}
		}
		return permitted;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean checkOpAllowed(final Context context, final int op) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		}
		AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		try {
			Class c = manager.getClass();
			Method checkOpMethod = c.getDeclaredMethod("checkOp", int.class, int.class, String.class);
			Integer result = (Integer) checkOpMethod.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
			return result == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public interface DismissListener {
		void onDismiss();
	}

	public void showMessage(CharSequence content) {
		this.content = content;
		// dismiss clears textView, so a null value means no popup is up and a new one is built.
		if (isOverlayPermitted(context)) {
			if (textView != null) {
				textView.setText(this.content);
			} else {
				showPopup();
			}
		} else {
			Toast.makeText(context, this.content, Toast.LENGTH_SHORT).show();
		}
	}

	public void showPopup() {
		if (isOverlayPermitted(context)) {
			// The layout root is cast to ViewContainer, which forwards key events to onKeyEvent.
			ViewContainer pop = (ViewContainer) View.inflate(context, R.layout.pop_view, null);
			textView = (TextView)pop.findViewById(R.id.pop_view_text);
			textView.setText(content);
			popupView = pop;
			popupView.setOnClickListener(this);
			popupView.setOnTouchListener(this);
			popupView.setKeyEventListener(this);
			contentView = popupView.findViewById(R.id.pop_view_content_view);
			// The window is not focusable and may extend past the screen limits; its type is then
			// reset by SDK level below.
			final LayoutParams localLayoutParams = new LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
					LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);
			localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					localLayoutParams.type = LayoutParams.TYPE_TOAST;
				} else {
					localLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
				}

				// An addView failure is only logged; the delayed dismiss still runs, and its
				// removeView error is caught as well.
				windowManager.addView(popupView, localLayoutParams);
			} catch (Exception e) {
				CrashReporter.logException(e);
			}

			popupView.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 2000L);
		} else {
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * Clearing textView makes the next showMessage build a new popup. dismiss can run several
	 * times for one popup (timer, click, touch, back key); a repeated removeView throws, is
	 * logged, and skips the listener.
	 */
	private void dismiss() {
		try {
			if ((windowManager != null) && (popupView != null)) {
				textView = null;
				windowManager.removeView(popupView);
			}
			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches outside contentView's visible rectangle dismiss the popup; returning false
		// leaves the event to further handling.
		int lx = (int) event.getX();
		int ly = (int) event.getY();
		Rect outRect = new Rect();
		contentView.getGlobalVisibleRect(outRect);
		if (!outRect.contains(lx, ly)) {
			dismiss();
		}
		return false;
	}


	@Override
	public void onKeyEvent(KeyEvent event) {
		// Only the release of back dismisses, so one press acts once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				dismiss();
			}
		}
	}
}
