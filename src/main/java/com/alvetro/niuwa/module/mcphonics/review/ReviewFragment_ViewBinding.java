/*
 * Binds a ReviewFragment's views and click handlers to an inflated layout through ButterKnife
 * helpers, and later undoes that binding. The constructor looks up each required view under the
 * source root, casts it to its field's type and stores it on the fragment. For clickable views it
 * also keeps a private reference and attaches a debouncing listener that forwards to a fragment
 * method. unbind may run once, after construction: it nulls every fragment field set here,
 * detaches each listener and drops the held views.
 */
package com.alvetro.niuwa.module.mcphonics.review;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.sgqbniuwa.R;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;

public class ReviewFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private ReviewFragment target;

  /**
   * These seven views are kept only so unbind can clear their listeners, including the three
   * clickable views that have no fragment field (back icon, start review, no-review tomorrow).
   */
  private View finishContinueView;
  private View finishTomorrowView;
  private View pengyouquanView;
  private View weixinView;
  private View backIconView;
  private View actionStartReviewView;
  private View noReviewTomorrowView;

  @UiThread
  public ReviewFragment_ViewBinding(final ReviewFragment target, View source) {
    this.target = target;

    View view;
    // The icon and back_icon ids come from the imported R class, while every other id comes from
    // com.alvetro.niuwa.R; the findRequired helpers throw if the layout under source lacks any of
    // them.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", RoundedImageView.class);
    target.courseTitle = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.course_title, "field 'courseTitle'", TextView.class);
    target.startReviewContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.start_review_container, "field 'startReviewContainer'", RelativeLayout.class);
    target.noReviewContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.no_review_container, "field 'noReviewContainer'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.progress_bar, "field 'progressBar'", MagicProgressBar.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.progress_container, "field 'progressContainer'", RelativeLayout.class);
    target.finishReviewContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.finish_review_container, "field 'finishReviewContainer'", RelativeLayout.class);
    // Look-up and cast are split here because this one view both fills a field and gets a click
    // listener; the description string names both for the error message.
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.finish_continue, "field 'finishContinue' and method 'startReview'");
    target.finishContinue = Utils.castView(view, com.alvetro.niuwa.R.id.finish_continue, "field 'finishContinue'", TextView.class);
    finishContinueView = view;
    // The debouncing listener drops a repeat tap that arrives before clicks are re-enabled, so a
    // double tap does not start the review twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both finish_continue and action_start_review call startReview with the tapped view, so
        // the fragment can tell which button was used from v.
        target.startReview(v);
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.finish_tomorrow, "field 'finishTomorrow' and method 'onReviewTomorrow'");
    target.finishTomorrow = Utils.castView(view, com.alvetro.niuwa.R.id.finish_tomorrow, "field 'finishTomorrow'", TextView.class);
    finishTomorrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // finish_tomorrow and no_review_tomorrow both lead to onReviewTomorrow.
        target.onReviewTomorrow();
      }
    });
    target.mIconHasReview = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.icon_has_review, "field 'mIconHasReview'", RoundedImageView.class);
    target.courseTxtHasReview = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.course_title_has_review, "field 'courseTxtHasReview'", TextView.class);
    target.mProgressTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.progess_txt, "field 'mProgressTxt'", TextView.class);
    target.mReviewProgressTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.review_progress, "field 'mReviewProgressTxt'", TextView.class);
    target.mContainueStudyContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.continue_study_container, "field 'mContainueStudyContainer'", LinearLayout.class);
    target.mShareContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.share_container, "field 'mShareContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.share_to_pengyouquan, "field 'pengyouquanContainer' and method 'onPengYouQuanClick'");
    target.pengyouquanContainer = Utils.castView(view, com.alvetro.niuwa.R.id.share_to_pengyouquan, "field 'pengyouquanContainer'", RelativeLayout.class);
    pengyouquanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPengYouQuanClick();
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.share_to_wechat, "field 'weixinContainer' and method 'onWeiXinClick'");
    target.weixinContainer = Utils.castView(view, com.alvetro.niuwa.R.id.share_to_wechat, "field 'weixinContainer'", RelativeLayout.class);
    weixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWeiXinClick();
      }
    });
    target.noReViewTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.no_review_text, "field 'noReViewTxt'", TextView.class);
    target.noReviewSubTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.no_review_subText, "field 'noReviewSubTxt'", TextView.class);
    target.bearIcon = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.bear_icon, "field 'bearIcon'", ImageView.class);
    target.courseDoneTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.course_done_txt, "field 'courseDoneTxt'", TextView.class);
    // back_icon fills no fragment field; only its click handler is bound, and backIconView keeps
    // it so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.back_icon, "method 'back'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.action_start_review, "method 'startReview'");
    actionStartReviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startReview(v);
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.no_review_tomorrow, "method 'onReviewTomorrow'");
    noReviewTomorrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReviewTomorrow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReviewFragment target = this.target;
    // A second unbind call, or one after the fragment was already released here, fails fast
    // instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binder no longer holds the fragment once unbinding starts.
    this.target = null;

    // Each field set in the constructor is nulled so the fragment stops referencing the old view
    // tree after its view is gone.
    target.icon = null;
    target.courseTitle = null;
    target.startReviewContainer = null;
    target.noReviewContainer = null;
    target.progressBar = null;
    target.progressContainer = null;
    target.finishReviewContainer = null;
    target.finishContinue = null;
    target.finishTomorrow = null;
    target.mIconHasReview = null;
    target.courseTxtHasReview = null;
    target.mProgressTxt = null;
    target.mReviewProgressTxt = null;
    target.mContainueStudyContainer = null;
    target.mShareContainer = null;
    target.pengyouquanContainer = null;
    target.weixinContainer = null;
    target.noReViewTxt = null;
    target.noReviewSubTxt = null;
    target.bearIcon = null;
    target.courseDoneTxt = null;

    // Each anonymous listener holds the fragment through the captured target; setting the listener
    // to null breaks that link from the views back to the fragment.
    finishContinueView.setOnClickListener(null);
    finishContinueView = null;
    finishTomorrowView.setOnClickListener(null);
    finishTomorrowView = null;
    pengyouquanView.setOnClickListener(null);
    pengyouquanView = null;
    weixinView.setOnClickListener(null);
    weixinView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
    actionStartReviewView.setOnClickListener(null);
    actionStartReviewView = null;
    noReviewTomorrowView.setOnClickListener(null);
    noReviewTomorrowView = null;
  }
}
