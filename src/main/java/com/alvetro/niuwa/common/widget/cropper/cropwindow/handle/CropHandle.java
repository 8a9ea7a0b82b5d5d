/*
 * Base for a crop-window handle tied to one horizontal and one vertical edge. The constructor
 * creates a single EdgePair that is then reused: orderEdgesByRatio rewrites its fields in place,
 * and getActiveEdges returns that same object. So the order set by the last ordering call stays in
 * effect for later adjustEdges calls. Subclasses implement moveHandle for dragging under a target
 * aspect ratio.
 */
package com.alvetro.niuwa.common.widget.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.alvetro.niuwa.common.widget.cropper.aspectratio.AspectRatioHelper;
import com.alvetro.niuwa.common.widget.cropper.cropwindow.edge.Edge;
import com.alvetro.niuwa.common.widget.cropper.cropwindow.edge.EdgePair;

abstract class CropHandle {

    /**
     * Scale passed to each edge adjustment in adjustEdges, which moves edges freely without a
     * target ratio.
     */
    private static final float UNIT_SCALE = 1f;

    /*
     * Member Variables ****
     */

    private Edge horizontalEdge;
    private Edge verticalEdge;
    private EdgePair edgePair;

    /*
     * Constructor **********
     */

    CropHandle(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;

        edgePair = new EdgePair(this.horizontalEdge, this.verticalEdge);
    }

    /*
     * Method *****
     */

    void adjustEdges(float x, float y, Rect imageRect, float snapRadius) {
        // Either edge may be null, for example on a handle that owns only one side, and a null
        // edge is skipped.
        final EdgePair activeEdges = getActiveEdges();

        Edge primaryEdge = activeEdges.primaryEdge;
        Edge secondaryEdge = activeEdges.secondaryEdge;

        if (primaryEdge != null) {
            primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, UNIT_SCALE);
        }
        if (secondaryEdge != null) {
            secondaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, UNIT_SCALE);
        }
    }

    abstract void moveHandle(float x, float y, float targetAspectRatio, Rect imageRect,
                             float snapRadius);

    EdgePair getActiveEdges() {
        return edgePair;
    }

    EdgePair orderEdgesByRatio(float x, float y, float targetAspectRatio) {
        float potentialAspectRatio = aspectRatioAt(x, y);
        // A ratio above the target means the box would be too wide. For example, a ratio of 2
        // against a target of 1.5 makes the vertical edge primary.
        if (potentialAspectRatio > targetAspectRatio) {
            // Vertical edge takes precedence
            edgePair.primaryEdge = verticalEdge;
            edgePair.secondaryEdge = horizontalEdge;
        } else {
            // Horizontal edge takes precedence
            edgePair.primaryEdge = horizontalEdge;
            edgePair.secondaryEdge = verticalEdge;
        }
        return edgePair;
    }

    // Aspect ratio the crop window would have if this handle's edges were moved to (x, y).
    private float aspectRatioAt(float x, float y) {
        // Edges this handle does not own keep their current shared coordinates. A TOP and LEFT
        // handle, for example, uses x and y for left and top and the live right and bottom values.
        float fixedLeft = verticalEdge == Edge.LEFT ? x : Edge.LEFT.getCoordinate();
        float fixedTop = horizontalEdge == Edge.TOP ? y : Edge.TOP.getCoordinate();
        float fixedRight = verticalEdge == Edge.RIGHT ? x : Edge.RIGHT.getCoordinate();
        float fixedBottom = horizontalEdge == Edge.BOTTOM ? y : Edge.BOTTOM.getCoordinate();
        return AspectRatioHelper.aspectRatio(fixedLeft, fixedTop, fixedRight, fixedBottom);
    }
}
