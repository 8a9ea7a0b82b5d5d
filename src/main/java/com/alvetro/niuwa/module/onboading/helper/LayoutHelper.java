/*
 * Lifts a view above the soft keyboard by giving it a full-width layout and a bottom margin equal
 * to the keyboard height.
 */
package com.alvetro.niuwa.module.onboading.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LayoutHelper {
    public static void relayoutButtonWhileShowSoftKeyBoard(View viewToLayout, int keyBoardHeight) {
        ViewGroup.MarginLayoutParams rl = (ViewGroup.MarginLayoutParams) viewToLayout.getLayoutParams();
        if (rl == null) {
            rl = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        Rect r = new Rect();
        viewToLayout.getWindowVisibleDisplayFrame(r);
        // Non-positive heights clear the margin: -20 or 0 gives 0, while 700 gives a 700-pixel
        // bottom margin.
        rl.setMargins(0, 0, 0, keyBoardHeight <= 0 ? 0 : keyBoardHeight);
        viewToLayout.setBottom(r.bottom);
        rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewToLayout.setLayoutParams(rl);
    }
}
