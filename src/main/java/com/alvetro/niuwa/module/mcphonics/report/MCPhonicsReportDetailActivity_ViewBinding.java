/*
 * Binds the report detail screen's title, back icon and list into a MCPhonicsReportDetailActivity,
 * and releases them in unbind(). The back icon is both stored and wired to the activity's onBack
 * through a debouncing listener. The listener's view is kept here so unbind() can detach it after
 * nulling the activity's three fields.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailActivity_ViewBinding implements Unbinder {
  private MCPhonicsReportDetailActivity target;

  /**
   * Kept only so unbind() can remove the back icon's click listener.
   */
  private View backIconView;

  @UiThread
  public MCPhonicsReportDetailActivity_ViewBinding(MCPhonicsReportDetailActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MCPhonicsReportDetailActivity_ViewBinding(final MCPhonicsReportDetailActivity target,
      View source) {
    this.target = target;

    View view;
    target.topBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'topBarTitle'", TextView.class);
    // The back icon id is taken from com.alvetro.sgqbniuwa.R, the same class the activity's
    // @BindView uses.
    view = Utils.findRequiredView(source, com.alvetro.sgqbniuwa.R.id.back_icon, "field 'backIcon' and method 'onBack'");
    target.backIcon = Utils.castView(view, com.alvetro.sgqbniuwa.R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // This lookup throws if report_recycler_view is missing or is not a RecyclerView.
    target.reportRecyclerView = Utils.findRequiredViewAsType(source, R.id.report_recycler_view, "field 'reportRecyclerView'", RecyclerView.class);
  }

  /**
   * The first call clears target, so a second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    MCPhonicsReportDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitle = null;
    target.backIcon = null;
    target.reportRecyclerView = null;

    // Detaching the listener drops the view's path to the activity, which the anonymous listener
    // captures.
    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}
