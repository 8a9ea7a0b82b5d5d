/*
 * Builds the content of one book page inside a FrameLayout. The constructor asks the subclass for
 * the layout resource that matches the requested page kind and inflates it as the only child. When
 * no layout applies, it adds a plain white view instead. Subclasses then look up their widgets
 * inside that child, release image bitmaps through recycle, and use onAttach and onDetach as
 * lifecycle hooks.
 */
package com.alvetro.niuwa.module.story.views.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvetro.niuwa.module.story.fragments.PagingFragment;

public abstract class BasePageView extends FrameLayout {

    /**
     * Zero marks "no layout", because Android resource ids are never zero.
     */
    protected static final int NO_LAYOUT = 0;

    public int index = -1;

    /**
     * The layout getters run inside this super constructor, before any subclass field is assigned,
     * so they must return constants and must not read instance state.
     */
    public BasePageView(Context context, PagingFragment.PageLayoutKind kind) {
        super(context);
        int layout = NO_LAYOUT;
        if (kind == PagingFragment.PageLayoutKind.LEFT) {
            layout = getLeftLayout();
        } else if (kind == PagingFragment.PageLayoutKind.RIGHT) {
            layout = getRightLayout();
        } else if (kind == PagingFragment.PageLayoutKind.COMBINED) {
            layout = getPortraitLayout();
        }

        if (layout != NO_LAYOUT) {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View pageView = layoutInflater.inflate(layout, null, false);
            assert pageView != null;
            addView(pageView);
        } else {
            // No layout for this kind: fill the page with a blank white view
            View b = new View(context);
            b.setBackgroundColor(Color.WHITE);
            addView(b, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    protected abstract int getLeftLayout();
    protected abstract int getRightLayout();
    protected abstract int getPortraitLayout();

    /**
     * Detaches the drawable from the view before recycling its bitmap, so the view never draws a
     * recycled bitmap. A drawable that is not a BitmapDrawable is only detached.
     */
    protected static void recycle(ImageView iv) {
        if (iv != null) {
            Drawable old = iv.getDrawable();
            iv.setImageDrawable(null);

            if (old instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) old;
                Bitmap old_bitmap = bitmapDrawable.getBitmap();
                if (old_bitmap != null) {
                    ((BitmapDrawable) old).getBitmap().recycle();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true by default; a subclass can override it to return false.
     */
    public boolean shouldPillarbox() {
        return true;
    }

    public void onAttach() {}
    public void onDetach() {}
}
