/*
 * Stand-in for Bigkoo Android-PickerView's OptionsPickerView: three linked wheels of options laid
 * over the bottom of the activity's window. The first wheel picks a list for the second, and the
 * first two pick one for the third. Confirming hands the three positions to the listener and
 * closes the picker; cancelling or a tap outside just closes it.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context mContext;
    private final FrameLayout mOverlay;
    private final NumberPicker[] mWheels = new NumberPicker[3];
    private final boolean[] mCyclic = new boolean[3];
    private List<T> mOptions1 = Collections.emptyList();
    private List<? extends List<?>> mOptions2 = Collections.emptyList();
    private List<? extends List<? extends List<?>>> mOptions3 = Collections.emptyList();
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        mContext = context;

        mOverlay = new FrameLayout(context);
        mOverlay.setBackgroundColor(0x80000000);
        mOverlay.setClickable(true);
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = makeButton("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView submit = makeButton("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOptionsSelect(mWheels[0].getValue(), mWheels[1].getValue(), mWheels[2].getValue());
                }
                dismiss();
            }
        });
        View gap = new View(context);
        buttons.addView(cancel);
        buttons.addView(gap, new LinearLayout.LayoutParams(0, 1, 1));
        buttons.addView(submit);
        panel.addView(buttons);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i] = new NumberPicker(context);
            mWheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(mWheels[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mWheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(newVal, 0);
                fillThird(newVal, 0, 0);
            }
        });
        mWheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird(mWheels[0].getValue(), newVal, 0);
            }
        });
        panel.addView(wheels);

        mOverlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView makeButton(String text) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextColor(0xff057dff);
        button.setTextSize(16);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    /**
     * Only the linked form is kept: options2 holds one list per first option, options3 one list
     * per first and second option.
     */
    public void setPicker(List<T> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3, boolean linkage) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        setSelectOptions(0, 0, 0);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        mCyclic[0] = cyclic1;
        mCyclic[1] = cyclic2;
        mCyclic[2] = cyclic3;
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i].setWrapSelectorWheel(mCyclic[i]);
        }
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        fill(0, mOptions1, option1);
        fillSecond(mWheels[0].getValue(), option2);
        fillThird(mWheels[0].getValue(), mWheels[1].getValue(), option3);
    }

    private void fillSecond(int option1, int selected) {
        fill(1, option1 < mOptions2.size() ? mOptions2.get(option1) : null, selected);
    }

    private void fillThird(int option1, int option2, int selected) {
        List<?> items = null;
        if (option1 < mOptions3.size() && option2 < mOptions3.get(option1).size()) {
            items = mOptions3.get(option1).get(option2);
        }
        fill(2, items, selected);
    }

    /**
     * An empty or missing list leaves one blank row at position 0.
     */
    private void fill(int wheel, List<?> items, int selected) {
        String[] texts;
        if (items == null || items.isEmpty()) {
            texts = new String[]{""};
        } else {
            texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                Object item = items.get(i);
                texts[i] = item instanceof IPickerViewData
                        ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
        }
        NumberPicker picker = mWheels[wheel];
        // The old labels must go before the range shrinks below their count.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
        picker.setWrapSelectorWheel(mCyclic[wheel]);
    }

    public boolean isShowing() {
        return mOverlay.getParent() != null;
    }

    public void show() {
        if (!isShowing()) {
            ViewGroup root = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
            root.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The overlay goes away at once here, and show() adds it with no animation; the library's
     * picker slides in on show and slides out on dismiss, and takes its view off only when that
     * animation ends.
     */
    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
    }
}
