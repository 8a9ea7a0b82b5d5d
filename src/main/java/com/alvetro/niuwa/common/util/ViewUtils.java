/*
 * Static view helpers: a visibility test, showing and hiding the soft keyboard (immediately, or
 * later through a Handler holding a weak reference), unconstrained measuring, keyword highlighting
 * in spannable text, view id generation with a fallback below API 17, and selected/unselected
 * color state lists. The only shared state is the atomic counter used by that fallback.
 */
package com.alvetro.niuwa.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.AppContext;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * INVISIBLE and GONE both return false; a null view throws NullPointerException.
     */
    public static boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads position, bounds, size, layout params and, for RelativeLayout params, margins into
     * locals; the view must have layout params, since lp is dereferenced unchecked.
     */
    public static void inspectLayout(View view) {
        float x = view.getX();
        float y = view.getY();
        int l = view.getLeft();
        int t = view.getTop();
        int r = view.getRight();
        int b = view.getBottom();
        int w = view.getWidth();
        int h = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int lw = lp.width;
        int lh = lp.height;
        if (lp instanceof RelativeLayout.LayoutParams) {
            int ml = ((RelativeLayout.LayoutParams) lp).leftMargin;
            int mr = ((RelativeLayout.LayoutParams) lp).rightMargin;
            int mt = ((RelativeLayout.LayoutParams) lp).topMargin;
            int mb = ((RelativeLayout.LayoutParams) lp).bottomMargin;
        }
        if (view.getVisibility() == View.VISIBLE) {
        }
    }

    /**
     * A null EditText is ignored.
     */
    public static void showSoftInput(EditText et) {
        if (et != null) {
            Context context = et.getContext();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            //打开键盘
            inputMethodManager.showSoftInput(et, 0);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one; delay is in milliseconds.
     */
    public static void showSoftInputDelayed(EditText et, int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new ShowKeyboardTask(et), delay);
    }

    /**
     * The weak reference lets a pending task not keep the EditText alive; if it is collected
     * before the delay, run does nothing.
     */
    static class ShowKeyboardTask implements Runnable {

        WeakReference<EditText> editText;

        ShowKeyboardTask(EditText et) {
            editText = new WeakReference<>(et);
        }

        @Override
        public void run() {
            EditText view = editText.get();
            if (view != null) {
                ViewUtils.showSoftInput(view);
            }
        }
    }

    /**
     * Hiding works through the view's window token, and a missing input service is skipped.
     */
    public static void hideSoftInput(EditText et) {
        if (et != null) {
            InputMethodManager imm = (InputMethodManager) et.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                //隐藏软件盘
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        }
    }

    public static int measureHeight(View view) {
        measure(view);
        return view.getMeasuredHeight();
    }

    public static int measureWidth(View view) {
        measure(view);
        return view.getMeasuredWidth();
    }

    /**
     * UNSPECIFIED in both directions lets the view report its desired size regardless of any
     * parent. It overwrites the view's measured size until the next layout pass.
     */
    public static void measure(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
    }

    /**
     * @param originalStr 原始字符串
     * @param keyWord     关键字
     */
    public static SpannableString highlightKeyword(String originalStr, String keyWord, int highLightColor) {

        SpannableString spannableString = null;

        // Either input empty yields an empty SpannableString, not the original text: keyword ""
        // with text "abc" returns "".
        if (TextUtils.isEmpty(originalStr) || TextUtils.isEmpty(keyWord)) {
            spannableString = new SpannableString("");
        } else {
            spannableString = new SpannableString(originalStr);
            // keyWord is quoted before compiling, so characters like '.' or '(' match as literal
            // text. Every case-insensitive match gets its own span.
            Pattern pattern = Pattern.compile(Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE);//sensitive不区分大小写
            Matcher m = pattern.matcher(originalStr);

            while (m.find()) {
                int st = m.start();
                int end = m.end();

                // highLightColor is a color resource id resolved through the application context.
                // Matches never overlap, because find resumes after the last match: "aa" in "aaa"
                // colors only 0 to 2.
                spannableString.setSpan(new ForegroundColorSpan(AppContext.getContext().getResources().getColor(highLightColor)), st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }


    private final static AtomicInteger nextViewId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int newViewId() {
        // API 17 and up use the platform generator; older devices use the local counter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return generateIdCompat();
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Compare-and-set loop: it reads the counter, computes the next value, and retries if another
     * thread changed it first, returning the value read. The 0x00FFFFFF cap keeps ids below aapt
     * resource ids, whose top byte is nonzero. At 0x00FFFFFF it returns that value and resets the
     * counter to 1.
     */
    private static int generateIdCompat() {
        for (; ; ) {
            final int result = nextViewId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (nextViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Strings go through Color.parseColor, so an unparseable one throws IllegalArgumentException.
     * The first matching state wins, and -state_selected matches any view not selected.
     */
    public static ColorStateList createColorStateList(String selectedColor, String unSelectedColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{-android.R.attr.state_selected} // unselected
                },
                new int[]{
                        Color.parseColor(selectedColor),
                        Color.parseColor(unSelectedColor)
                }
        );
    }
}
