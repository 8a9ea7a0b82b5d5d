/*
 * Fills the extra view fields of a plain MC report holder from its item view and nulls them on
 * unbind, layered on the shared header binding of its superclass. The superclass constructor runs
 * first and its unbind last, so the header fields and the MC fields are bound and released
 * together.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailAdapter$MCReportViewHolder_ViewBinding extends MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding {
  private MCPhonicsReportDetailAdapter.MCReportViewHolder target;

  @UiThread
  public MCPhonicsReportDetailAdapter$MCReportViewHolder_ViewBinding(MCPhonicsReportDetailAdapter.MCReportViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type; the
    // quoted field name goes into that error message.
    target.wordContainer = Utils.findRequiredViewAsType(source, R.id.words_container, "field 'wordContainer'", LinearLayout.class);
    target.sentenceContainer = Utils.findRequiredViewAsType(source, R.id.sentence_container, "field 'sentenceContainer'", LinearLayout.class);
    target.wordsTitle = Utils.findRequiredViewAsType(source, R.id.words_title, "field 'wordsTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MCPhonicsReportDetailAdapter.MCReportViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wordContainer = null;
    target.sentenceContainer = null;
    target.wordsTitle = null;

    super.unbind();
  }
}
