/*
 * Connects the share page's views to the activity's fields and click handlers. The back icon fills
 * mBackIcon and calls onBack. Four share views (weixin_icon, share_to_wechat, friend_icon,
 * share_to_friend) all call goShare with the tapped view, so goShare must tell the channel from
 * that view. The binding holds each clickable view until unbind() detaches its listener and clears
 * the activity's fields.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.sgqbniuwa.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class NewMcPcLessonSharePageActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  private NewMcPcLessonSharePageActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the four fields below play the same
   * role for the share views.
   */
  private View view2131296410;

  private View view2131297832;

  private View view2131297529;

  private View view2131296823;

  private View view2131297522;

  @UiThread
  public NewMcPcLessonSharePageActivity_ViewBinding(NewMcPcLessonSharePageActivity target) {
    // The activity form searches the whole window, using the decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMcPcLessonSharePageActivity_ViewBinding(final NewMcPcLessonSharePageActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and its message names both the field and the
    // method. The same view is then cast to ImageView for mBackIcon.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'mBackIcon' and method 'onBack'");
    target.mBackIcon = Utils.castView(view, R.id.back_icon, "field 'mBackIcon'", ImageView.class);
    view2131296410 = view;
    // DebouncingOnClickListener filters rapid repeated taps, so onBack is not run several times
    // from one burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // These three views are found and typed in one step; a missing id or wrong type fails at bind
    // time, not later.
    target.mLessonIcon = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.course_icon, "field 'mLessonIcon'", RoundedImageView.class);
    target.mShareTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.textView4, "field 'mShareTxt'", TextView.class);
    target.mGradeIcon = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.grade_icon, "field 'mGradeIcon'", ImageView.class);
    // The share views are not stored on the activity. Each one passes its own view as p0, so
    // goShare receives exactly which icon or label was tapped.
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.weixin_icon, "method 'goShare'");
    view2131297832 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShare(p0);
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.share_to_wechat, "method 'goShare'");
    view2131297529 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShare(p0);
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.friend_icon, "method 'goShare'");
    view2131296823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShare(p0);
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.share_to_friend, "method 'goShare'");
    view2131297522 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShare(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMcPcLessonSharePageActivity target = this.target;
    // A second unbind call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call fails at the check above.
    this.target = null;

    target.mBackIcon = null;
    target.mLessonIcon = null;
    target.mShareTxt = null;
    target.mGradeIcon = null;

    // Each listener is detached before its reference is dropped, so the views no longer keep the
    // activity reachable through their listeners.
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131297832.setOnClickListener(null);
    view2131297832 = null;
    view2131297529.setOnClickListener(null);
    view2131297529 = null;
    view2131296823.setOnClickListener(null);
    view2131296823 = null;
    view2131297522.setOnClickListener(null);
    view2131297522 = null;
  }
}
