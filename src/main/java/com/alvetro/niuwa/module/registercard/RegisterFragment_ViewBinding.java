/*
 * Connects RegisterFragment's three view fields and three click handlers to views in the inflated
 * layout. Clicks go through debouncing listeners to share, answer and exit. The clicked views are
 * kept in fields so unbind can detach their listeners and clear the fragment's fields. unbind may
 * run only once.
 */
package com.alvetro.niuwa.module.registercard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private RegisterFragment target;

  /**
   * This and the next two fields hold the clickable views only so unbind can remove their
   * listeners.
   */
  private View view2131296347;

  private View view2131297509;

  private View view2131296410;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // share_btn is both a bound field and a click target, so it is looked up once, then cast and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.share_btn, "field 'mShareBtn' and method 'share'");
    target.mShareBtn = Utils.castView(view, R.id.share_btn, "field 'mShareBtn'", LinearLayout.class);
    view2131297509 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    target.mSlogan = Utils.findRequiredViewAsType(source, R.id.slogan, "field 'mSlogan'", TextView.class);
    view = Utils.findRequiredView(source, R.id.answer, "method 'answer'");
    view2131296347 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answer();
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.sgqbniuwa.R.id.back_icon, "method 'exit'");
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields drops its references to the destroyed views.
    target.mRecyclerView = null;
    target.mShareBtn = null;
    target.mSlogan = null;

    view2131297509.setOnClickListener(null);
    view2131297509 = null;
    view2131296347.setOnClickListener(null);
    view2131296347 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
  }
}
