package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailAdapter$PhReportViewHolder_ViewBinding extends MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding {
  private MCPhonicsReportDetailAdapter.PhReportViewHolder target;

  @UiThread
  public MCPhonicsReportDetailAdapter$PhReportViewHolder_ViewBinding(MCPhonicsReportDetailAdapter.PhReportViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.alphabetTitle = Utils.findRequiredViewAsType(source, R.id.alphabet_title, "field 'alphabetTitle'", TextView.class);
    target.alphabet = Utils.findRequiredViewAsType(source, R.id.alphabet, "field 'alphabet'", TextView.class);
    target.pronunciationTitle = Utils.findRequiredViewAsType(source, R.id.pronunciation_title, "field 'pronunciationTitle'", TextView.class);
    target.pronunciation = Utils.findRequiredViewAsType(source, R.id.pronunciation, "field 'pronunciation'", TextView.class);
    target.alphabetPronContainer = Utils.findRequiredViewAsType(source, R.id.alphabet_pron_container, "field 'alphabetPronContainer'", LinearLayout.class);
    target.expandWordTitle = Utils.findRequiredViewAsType(source, R.id.expand_word_title, "field 'expandWordTitle'", TextView.class);
    target.expandWord = Utils.findRequiredViewAsType(source, R.id.expand_word, "field 'expandWord'", TextView.class);
    target.commonWordTitle = Utils.findRequiredViewAsType(source, R.id.common_word_title, "field 'commonWordTitle'", TextView.class);
    target.commonWord = Utils.findRequiredViewAsType(source, R.id.common_word, "field 'commonWord'", TextView.class);
    // This container is a RelativeLayout, unlike the LinearLayout containers of the other holders;
    // the adapter shows or hides it as a whole, which is why its title and word children are bound
    // as separate fields below.
    target.moreExpandWordContainer = Utils.findRequiredViewAsType(source, R.id.more_expand_word_container, "field 'moreExpandWordContainer'", RelativeLayout.class);
    target.moreExpandWordTitle = Utils.findRequiredViewAsType(source, R.id.more_expand_word_title, "field 'moreExpandWordTitle'", TextView.class);
    target.moreExpandWord = Utils.findRequiredViewAsType(source, R.id.more_expand_word, "field 'moreExpandWord'", TextView.class);
  }

  @Override
  public void unbind() {
    MCPhonicsReportDetailAdapter.PhReportViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before the fields makes a repeated unbind fail at the null check
    // above rather than touch a released holder again.
    this.target = null;

    target.alphabetTitle = null;
    target.alphabet = null;
    target.pronunciationTitle = null;
    target.pronunciation = null;
    target.alphabetPronContainer = null;
    target.expandWordTitle = null;
    target.expandWord = null;
    target.commonWordTitle = null;
    target.commonWord = null;
    target.moreExpandWordContainer = null;
    target.moreExpandWordTitle = null;
    target.moreExpandWord = null;

    // Runs last, so the header fields are released only after the subclass fields, the reverse of
    // the construction order.
    super.unbind();
  }
}
