/*
 * Connects ParentCourseDetailActivity's annotated fields and click handlers to its views. The back
 * icon, listen and report views each get a field and a debounced listener calling back, goListen
 * and goReport. finishCount, recyclerView and loadingProgress are only assigned. unbind() nulls
 * the six fields and detaches the three listeners, and fails if called twice.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.sgqbniuwa.R;

public class ParentCourseDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses it to detect a repeated call.
   */
  private ParentCourseDetailActivity target;

  /**
   * These three fields keep the clickable views so unbind can remove their listeners.
   */
  private View view2131296410;

  private View view2131296997;

  private View view2131296471;

  @UiThread
  public ParentCourseDetailActivity_ViewBinding(ParentCourseDetailActivity target) {
    // The activity form searches from the window's decor view, so any id in the window is found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ParentCourseDetailActivity_ViewBinding(final ParentCourseDetailActivity target, View source
  ) {
    this.target = target;

    View view;
    // A missing id throws here, naming the field and method. The cast then gives backIcon its
    // ImageView type.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'back'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // Views without handlers are looked up and typed in one call; a wrong view type fails at bind
    // time.
    target.finishCount = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.finish_count, "field 'finishCount'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.recyclerView, "field 'recyclerView'", ListView.class);
    // listen is both a field and a click source. goListen later reads its tag, which showData
    // sets.
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.listen, "field 'listen' and method 'goListen'");
    target.listen = Utils.castView(view, com.alvetro.niuwa.R.id.listen, "field 'listen'", TextView.class);
    view2131296997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goListen();
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.btn_report, "field 'btnReport' and method 'goReport'");
    target.btnReport = Utils.castView(view, com.alvetro.niuwa.R.id.btn_report, "field 'btnReport'", Button.class);
    view2131296471 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goReport();
      }
    });
    // The progress bar is bound last and has no listener; showProgress toggles its visibility.
    target.loadingProgress = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.loading_progress, "field 'loadingProgress'", CircleProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParentCourseDetailActivity target = this.target;
    // A second unbind throws rather than silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIcon = null;
    target.finishCount = null;
    target.recyclerView = null;
    target.listen = null;
    target.btnReport = null;
    target.loadingProgress = null;

    // Each listener is removed before its reference is dropped, so the views stop pointing back at
    // the activity.
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131296997.setOnClickListener(null);
    view2131296997 = null;
    view2131296471.setOnClickListener(null);
    view2131296471 = null;
  }
}
