package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding implements Unbinder {
  private MCPhonicsReportDetailAdapter.ReportViewHolder target;

  @UiThread
  public MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding(MCPhonicsReportDetailAdapter.ReportViewHolder target,
      View source) {
    this.target = target;

    target.lessonIcon = Utils.findRequiredViewAsType(source, R.id.lesson_icon, "field 'lessonIcon'", ImageView.class);
    target.lessonTitle = Utils.findRequiredViewAsType(source, R.id.lesson_title, "field 'lessonTitle'", TextView.class);
    target.lessonReportImg = Utils.findRequiredViewAsType(source, R.id.lesson_report_img, "field 'lessonReportImg'", ImageView.class);
    target.reportDetailHead = Utils.findRequiredViewAsType(source, R.id.report_detail_head, "field 'reportDetailHead'", RelativeLayout.class);
    target.iconRight = Utils.findRequiredViewAsType(source, R.id.icon_right, "field 'iconRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MCPhonicsReportDetailAdapter.ReportViewHolder target = this.target;
    // Throws on a repeated unbind, once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lessonIcon = null;
    target.lessonTitle = null;
    target.lessonReportImg = null;
    target.reportDetailHead = null;
    target.iconRight = null;
  }
}
