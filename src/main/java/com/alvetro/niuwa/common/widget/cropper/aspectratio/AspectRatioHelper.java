/*
 * Static arithmetic for keeping a rectangle at a target width-to-height ratio. One method measures
 * a ratio from four edges or a Rect; each of the others solves for one missing edge or size when
 * the other edges and the target ratio are fixed. No state is kept, so calls can be made in any
 * order.
 */
package com.alvetro.niuwa.common.widget.cropper.aspectratio;

import android.graphics.Rect;

public class AspectRatioHelper {

    public static float aspectRatio(float left, float top, float right, float bottom) {
        // Float division, so a zero-height box yields Infinity or NaN rather than throwing.
        float relAspectRatio = (right - left) / (bottom - top);
        return relAspectRatio;
    }

    public static float rectAspectRatio(Rect r) {
        // The width is cast to float before dividing, so a 3 by 2 Rect gives 1.5 and not the
        // integer 1.
        return (float) r.width() / r.height();
    }

    public static float leftEdgeForRatio(float top, float right, float bottom, float targetAspectRatio) {
        float height = bottom - top;
        // Anchored at the right edge: with top 0, bottom 100, right 300 and ratio 1.5, left
        // becomes 300 - 150 = 150.
        float left = right - targetAspectRatio * height;
        return left;
    }

    public static float topEdgeForRatio(float left, float right, float bottom, float targetAspectRatio) {
        float width = right - left;
        // Anchored at the bottom edge: width 200 at ratio 2 gives height 100, so top is bottom
        // minus 100.
        float top = bottom - width / targetAspectRatio;
        return top;
    }

    public static float rightEdgeForRatio(float left, float top, float bottom, float targetAspectRatio) {
        float height = bottom - top;
        float right = targetAspectRatio * height + left;
        return right;
    }

    public static float bottomEdgeForRatio(float left, float top, float right, float targetAspectRatio) {
        float width = right - left;
        float bottom = width / targetAspectRatio + top;
        return bottom;
    }

    public static float widthForRatio(float top, float bottom, float targetAspectRatio) {
        float height = bottom - top;
        float width = targetAspectRatio * height;
        return width;
    }

    public static float heightForRatio(float left, float right, float targetAspectRatio) {
        float width = right - left;
        float height = width / targetAspectRatio;
        return height;
    }
}
