/*
 * Stand-in for the GuideView library (com.blog.www.guideview, not served by any registry): sets
 * up a guide overlay that dims the screen except for one target view.
 */
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    /**
     * The guide tells: shown, taken away (for any reason), left through its close button, and
     * completed by a tap on the target.
     */
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();

        void onExit();

        void onComplete();
    }

    /** The highlight around the target: a rounded rectangle or a circle. */
    public static final int GRAPH_STYLE_RECT = 0;
    public static final int GRAPH_STYLE_CIRCLE = 1;

    View targetView;
    int targetViewId = View.NO_ID;
    int alpha = 255;
    int highTargetCorner;
    int highTargetPadding;
    int highTargetGraphStyle = GRAPH_STYLE_RECT;
    boolean autoDismiss = true;
    boolean overlayTarget;
    boolean outsideTouchable;
    boolean showCloseButton;
    int screenWidth;
    int screenHeight;
    final List<Component> components = new ArrayList<>();
    OnVisibilityChangedListener listener;

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    public GuideBuilder setTargetViewId(int id) {
        targetViewId = id;
        return this;
    }

    /** How dark the dimming is, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        highTargetCorner = corner;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        highTargetPadding = padding;
        return this;
    }

    public GuideBuilder setHighTargetGraphStyle(int style) {
        highTargetGraphStyle = style;
        return this;
    }

    /** Whether any tap on the overlay takes it away. */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /** Whether the target is dimmed too instead of showing through. */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /** Whether taps outside the target go through to the screen below. */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    public GuideBuilder setShowCloseButton(boolean show) {
        showCloseButton = show;
        return this;
    }

    public GuideBuilder setScreenWidth(int width) {
        screenWidth = width;
        return this;
    }

    public GuideBuilder setScreenHeight(int height) {
        screenHeight = height;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The library's builder hands its settings to the guide and refuses any setter called after
     * createGuide. This guide keeps reading the builder's fields while it is shown, so a later
     * setter call still changes it.
     */
    public Guide createGuide() {
        return new Guide(this);
    }
}
