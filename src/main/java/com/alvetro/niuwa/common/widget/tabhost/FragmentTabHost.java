/*
 * Subclasses the support library's FragmentTabHost with only its two constructors, so it behaves
 * the same while layout files name it under this package.
 */
package com.alvetro.niuwa.common.widget.tabhost;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's tab host of fragments, under the name the screens use.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
