/*
 * Registered for every run, so TabHost and TabSpec keep their real code under Robolectric.
 * Extending ShadowViewGroup keeps the view-group shadow that TabHost's parent classes use.
 */
package com.alvetro.niuwa;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting for every run (robolectric.properties): Robolectric's own TabHost and TabSpec
 * shadows keep tab specs in a list and never add their indicator views to the TabWidget, while the
 * main screen styles those views as Android gives them. These shadows implement nothing, so
 * TabHost and TabSpec run their real code.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
