/*
 * Shows a draggable floating icon on top of the current activity's window; tapping it opens the
 * debug activity. add() attaches a single shared ImageView to the given activity's WindowManager,
 * skips the debug and capture screens, and first detaches the icon from any earlier window. The
 * touch listener moves the window once the finger passes the touch slop. A drag consumes the
 * gesture, so it does not also fire the click. On release, the new position is saved in mCurrentX
 * and mCurrentY, so the next add places the icon where it was left.
 */
package com.fentenor.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentenor.abtest.R;
import com.fentenor.editor.testernew.AdhocCaptureActivity;
import com.fentenor.editor.testernew.AdhocDebugActivity;
import com.fentenor.editor.testernew.AdhocT;

import java.lang.ref.WeakReference;

public class AdhocFloatWindowManager {

    private final static String TAG = "AdhocFloatWindowManager";

    /**
     * 手指移动多少个像素才算一个滑动事件
     */
    private int mTouchSlop; // 触发移动事件的最短距离
    /**
     * Initial position: with LEFT|TOP gravity, x starts at the screen width in pixels and y at 0.
     */
    int mCurrentX;
    int mCurrentY;

    private ImageView mFloatView; // 悬浮窗口对象

    private Context mContext; // 上下文

    private WindowManager mWindowManager; // 窗口管理器

    /**
     * Set by add and cleared by remove; remove does nothing while it is false.
     */
    private boolean mAdded;

    public AdhocFloatWindowManager(Context context) {
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mCurrentX = dm.widthPixels;
        mCurrentY = 0;
    }

    /**
     * A null activity, or the debug or capture activity, is ignored and leaves the icon where it
     * is.
     */
    public void add(Activity activity) {
        if (activity != null) {
            String activityName = activity.getClass().getName();
            if (!activityName.equals(AdhocDebugActivity.class.getName()) &&
                    !activityName.equals(AdhocCaptureActivity.class.getName())) {
                // A view still attached to a previous window is removed first, because the same
                // view cannot be added while attached. This must run before createWindowManager
                // overwrites mWindowManager.
                if (mFloatView != null && mFloatView.getParent() != null && mWindowManager != null) {
                    mWindowManager.removeViewImmediate(mFloatView);
                }
                WindowManager windowManager = createWindowManager(activity);
                View v = createView(activity);
                WindowManager.LayoutParams lp = createWindowParams();
                windowManager.addView(v, lp);
                mAdded = true;
            }
        }
    }

    @SuppressWarnings("unused")
    public void remove(Activity activity) {

        if (activity != null && mAdded) {
            WindowManager windowManager = createWindowManager(activity);

            windowManager.removeViewImmediate(mFloatView);

            mAdded = false;
        }

    }

    /**
     * Replaces the stored manager, which the touch listener then uses for position updates.
     */
    private WindowManager createWindowManager(Activity activity) {
        mWindowManager = null;
        mWindowManager = activity.getWindowManager();
        return mWindowManager;
    }

    /**
     * The ImageView and its touch listener are created only once and reused for every activity.
     * The click listener is replaced on each call, so it always points at the activity passed
     * last.
     */
    private View createView(final Activity activity) {

        if (mFloatView == null) {

            mFloatView = new ImageView(mContext);
            mFloatView.setTag("adhoc_float");
            mFloatView.setImageResource(R.mipmap.adhoc);

            mFloatView.setOnTouchListener(mOnTouchListener); // 设置控件的触摸监听

        }

        // A weak reference keeps the long-lived icon from holding a finished activity; if that
        // activity has been collected, a tap does nothing.
        final WeakReference<Activity> weakReference = new WeakReference<>(activity);

        mFloatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdhocT.i("onClick: float window is clicked.");
                toDebugActivity(weakReference);
            }

        });
        return mFloatView;
    }

    /**
     * Not focusable and not touch-modal, so key input and touches outside the icon reach the
     * activity underneath.
     */
    private WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.x = mCurrentX; // 设置窗口的初始位置
        layoutParams.y = mCurrentY;

        return layoutParams;
    }

    private void toDebugActivity(WeakReference<Activity> weakReference) {
        Activity activity = weakReference.get();
        if (activity != null) {
            Intent captureIntent = new Intent(activity, AdhocDebugActivity.class);
            activity.startActivity(captureIntent);
        }
    }

    /**
     * These fields persist between gestures; each ACTION_DOWN resets the drag flag and records the
     * start point.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        int mInitalTouchX; // 手指点下时的屏幕横坐标
        int mInitalTouchY; // 手指点下时的屏幕纵坐标
        boolean mIsDragEvent = false; // 是否触发移动事件

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Ignores touches until add has stored a window manager and created the icon.
            if (mWindowManager == null || mFloatView == null) {
                return false;
            }
            if (event == null) {
                return false;
            }
            boolean result = false;
            int action = event.getAction(); // 获取事件的类型

            int x = (int) event.getRawX(); // 当前手指触点横坐标
            int y = (int) event.getRawY(); // 当前手指触点纵坐标

            WindowManager.LayoutParams layoutParams;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mIsDragEvent = false;
                    mInitalTouchX = x;
                    mInitalTouchY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = x - mInitalTouchX; // 偏移量
                    int dy = y - mInitalTouchY; // 偏移量
                    // Uses the sum of the absolute offsets from the down point. For example, with
                    // a slop of 8, dx 5 and dy 4 give 9, which starts a drag.
                    int distance = Math.abs(dx) + Math.abs(dy); // 本次事件中移动的总像素

                    if (distance > mTouchSlop) { // 如果移动的总像素大于阈值
                        layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
                        // Raw screen coordinates minus the view size place the icon's bottom-right
                        // corner under the finger: x 500 with width 100 gives 400.
                        layoutParams.x = x - view.getWidth();
                        layoutParams.y = y - view.getHeight();

                        mWindowManager.updateViewLayout(mFloatView, layoutParams); // 更新位置
                        mIsDragEvent = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A plain tap keeps the earlier saved position.
                    if (mIsDragEvent) { // 如果触发过移动事件则记录当前控件位置
                        layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
                        mCurrentY = layoutParams.y;
                        mCurrentX = layoutParams.x;
                    }
                    break;
            }
            // Returns true only once this gesture has dragged. Consuming the events then keeps the
            // view from handling ACTION_UP as a click.
            result = mIsDragEvent;
            return result; // 触发移动事件时不再把这个消息传出去
        }
    };

}
