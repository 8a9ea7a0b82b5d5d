package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout whose X and Y position can be read and set as fractions of its own size.
 */
public class SlideableRelativeLayout extends RelativeLayout {

    public SlideableRelativeLayout(Context context) {
        super(context);
    }

    public SlideableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For example, at x=150 with width 300 this returns 0.5; a view with zero width returns 0
     * instead of dividing by zero.
     */
    public float getXFraction() {
        final int width = getWidth();
        return (width == 0) ? 0 : getX() / width;
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // Before the view has a width, any fraction puts it at x=0.
        setX((width > 0) ? (xFraction * width) : 0);
    }

    public float getYFraction() {
        final int height = getHeight();
        // Same as the X case: y divided by height, or 0 while the height is zero.
        return (height == 0) ? 0 : getY() / height;
    }

    public void setYFraction(float yFraction) {
        final int height = getHeight();
        // A positive height is needed before the fraction scales; otherwise y is set to 0.
        setY((height > 0) ? (yFraction * height) : 0);
    }
}
