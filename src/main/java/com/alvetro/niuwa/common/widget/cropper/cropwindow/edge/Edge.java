/*
 * Each constant holds one mutable coordinate shared across the process. adjustCoordinate moves one
 * edge from a touch point and reads the opposite constant's coordinate to keep the window at least
 * the minimum size. All four coordinates are set only through adjustCoordinate, and each call
 * reads whatever value the opposite edge holds at that moment.
 */
package com.alvetro.niuwa.common.widget.cropper.cropwindow.edge;

import android.graphics.Rect;

/**
 * The four edges of the crop window, each holding its coordinate: x for LEFT and RIGHT, y for TOP
 * and BOTTOM.
 */
public enum Edge {

    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * The window never gets narrower or lower than this, in pixels (times the aspect ratio for the
     * height).
     */
    public static final int MIN_CROP_LENGTH_PX = 40;

    private float mCoordinate;

    public float getCoordinate() {
        return mCoordinate;
    }

    /**
     * Moves the edge to the touch point: within snapRadius of the image's border it snaps to the
     * border, it stays inside the image, and it keeps the minimum length from the opposite edge.
     */
    public void adjustCoordinate(float x, float y, Rect imageRect, float snapRadius, float aspectRatio) {
        // The minimum height is the minimum width divided by the ratio: at ratio 2 it is 20 px. A
        // ratio of zero or less uses 40.
        float minHeight = aspectRatio > 0 ? MIN_CROP_LENGTH_PX / aspectRatio : MIN_CROP_LENGTH_PX;
        switch (this) {
            case LEFT:
                // The snap test looks at one side only, so any x left of the image's left edge
                // plus snapRadius snaps. Otherwise the outer max keeps the image bound ahead of
                // the minimum length. Example: image left 0, right edge at 300, snap 10: x 5 snaps
                // to 0, and x 280 becomes min(280, 260) = 260.
                mCoordinate = x - imageRect.left < snapRadius ? imageRect.left
                        : Math.max(imageRect.left, Math.min(x, RIGHT.mCoordinate - MIN_CROP_LENGTH_PX));
                break;
            case RIGHT:
                mCoordinate = imageRect.right - x < snapRadius ? imageRect.right
                        : Math.min(imageRect.right, Math.max(x, LEFT.mCoordinate + MIN_CROP_LENGTH_PX));
                break;
            case TOP:
                mCoordinate = y - imageRect.top < snapRadius ? imageRect.top
                        : Math.max(imageRect.top, Math.min(y, BOTTOM.mCoordinate - minHeight));
                break;
            case BOTTOM:
                mCoordinate = imageRect.bottom - y < snapRadius ? imageRect.bottom
                        : Math.min(imageRect.bottom, Math.max(y, TOP.mCoordinate + minHeight));
                break;
        }
    }
}
