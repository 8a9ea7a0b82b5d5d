/*
 * A plain view filled with solid black, created only from code.
 */
package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ShadowView extends View {

    public ShadowView(Context context) {
        super(context);

        setBackgroundColor(Color.BLACK);
    }

}
