/*
 * Mutable holder for a primary and a secondary edge, whose public fields callers may reassign in
 * place.
 */
package com.alvetro.niuwa.common.widget.cropper.cropwindow.edge;

public class EdgePair {
    public Edge primaryEdge;
    public Edge secondaryEdge;

    public EdgePair(Edge primaryEdge, Edge secondaryEdge) {
        this.primaryEdge = primaryEdge;
        this.secondaryEdge = secondaryEdge;
    }
}
