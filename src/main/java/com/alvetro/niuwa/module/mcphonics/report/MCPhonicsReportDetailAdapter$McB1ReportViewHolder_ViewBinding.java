package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailAdapter$McB1ReportViewHolder_ViewBinding extends MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding {
  private MCPhonicsReportDetailAdapter.McB1ReportViewHolder target;

  @UiThread
  public MCPhonicsReportDetailAdapter$McB1ReportViewHolder_ViewBinding(MCPhonicsReportDetailAdapter.McB1ReportViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.songsContainer = Utils.findRequiredViewAsType(source, R.id.songs_container, "field 'songsContainer'", LinearLayout.class);
    target.touchContainer = Utils.findRequiredViewAsType(source, R.id.touch_container, "field 'touchContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MCPhonicsReportDetailAdapter.McB1ReportViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songsContainer = null;
    target.touchContainer = null;

    super.unbind();
  }
}
