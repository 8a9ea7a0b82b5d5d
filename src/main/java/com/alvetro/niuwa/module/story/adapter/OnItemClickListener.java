/*
 * Callback through which a holder or adapter reports a clicked view.
 */
package com.alvetro.niuwa.module.story.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view);
}
