/*
 * Fills ChooseLvFragment's shareCancel and listView fields by view id when the fragment calls
 * ButterKnife.bind. findRequiredViewAsType throws if a view is missing or has the wrong type.
 * unbind() nulls both fields, and a second call throws IllegalStateException.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class ChooseLvFragment_ViewBinding implements Unbinder {
  private ChooseLvFragment target;

  @UiThread
  public ChooseLvFragment_ViewBinding(ChooseLvFragment target, View source) {
    this.target = target;

    target.shareCancel = Utils.findRequiredViewAsType(source, R.id.share_cancel, "field 'shareCancel'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseLvFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind fails on the check above.
    this.target = null;

    target.shareCancel = null;
    target.listView = null;
  }
}
