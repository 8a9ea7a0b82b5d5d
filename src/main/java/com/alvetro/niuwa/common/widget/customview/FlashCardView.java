/*
 * RelativeLayout subclass that adds no behaviour yet. Each of its four standard view constructors
 * passes its arguments to the matching superclass constructor and then calls init. init is empty,
 * giving one shared place for setup.
 */
package com.alvetro.niuwa.common.widget.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FlashCardView extends RelativeLayout {

    public FlashCardView(Context context) {
        super(context);
        init();
    }

    public FlashCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlashCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Usable only on API 21 and later, where the four-argument RelativeLayout constructor exists.
     */
    @TargetApi(21)
    public FlashCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }
}
