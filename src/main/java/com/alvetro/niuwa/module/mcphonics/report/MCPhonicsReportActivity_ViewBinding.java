/*
 * Binds the report screen's views and click handlers into a MCPhonicsReportActivity, then releases
 * them again. The constructor looks up each view by id under a root view, stores it in a field of
 * the target activity, and wires seven clickable views to the activity's handler methods through
 * debouncing listeners. It keeps those seven clickable views in its own fields. That lets unbind()
 * later detach their listeners after clearing every field it set on the activity. The constructor
 * must run first, and unbind() may run only once.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.CircleImageView;

public class MCPhonicsReportActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses null here as its marker that the
   * bindings were already cleared.
   */
  private MCPhonicsReportActivity target;

  /**
   * This field and the six *View fields after it keep each view that received a click listener, so
   * unbind() can remove the listener even where the activity has no field for that view.
   */
  private View largeLvView;

  private View mcReportContainerView;

  private View phonicsReportContainerView;

  private View studyRecordView;

  private View phLvView;

  private View actionCheckInView;

  private View backIconView;

  @UiThread
  public MCPhonicsReportActivity_ViewBinding(MCPhonicsReportActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found. The window must already have its content set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MCPhonicsReportActivity_ViewBinding(final MCPhonicsReportActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception when the id is absent or the view is not of
    // the given class. The quoted description goes into the error message so the failing binding
    // can be named.
    target.babyIcon = Utils.findRequiredViewAsType(source, R.id.baby_icon, "field 'babyIcon'", CircleImageView.class);
    target.babyName = Utils.findRequiredViewAsType(source, R.id.baby_name, "field 'babyName'", TextView.class);
    target.babyContainer = Utils.findRequiredViewAsType(source, R.id.baby_container, "field 'babyContainer'", LinearLayout.class);
    target.wordCount = Utils.findRequiredViewAsType(source, R.id.word_count, "field 'wordCount'", TextView.class);
    target.wordTxt = Utils.findRequiredViewAsType(source, R.id.word_txt, "field 'wordTxt'", TextView.class);
    target.sentenceCount = Utils.findRequiredViewAsType(source, R.id.sentence_count, "field 'sentenceCount'", TextView.class);
    target.sentenceTxt = Utils.findRequiredViewAsType(source, R.id.sentence_txt, "field 'sentenceTxt'", TextView.class);
    target.phonicsCount = Utils.findRequiredViewAsType(source, R.id.phonics_count, "field 'phonicsCount'", TextView.class);
    target.phonicsTxt = Utils.findRequiredViewAsType(source, R.id.phonics_txt, "field 'phonicsTxt'", TextView.class);
    // A clickable view is looked up once as a plain View and then cast. The same instance is kept
    // for the listener, and the description names both the field and the method for the error
    // message.
    view = Utils.findRequiredView(source, R.id.large_lv, "field 'largeLv' and method 'onChooseMcLv'");
    target.largeLv = Utils.castView(view, R.id.large_lv, "field 'largeLv'", TextView.class);
    largeLvView = view;
    // The listener is a debouncing one, so rapid repeat taps do not run onChooseMcLv several times
    // in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseMcLv(p0);
      }
    });
    // Stored without a type check because the field only needs to be a View.
    target.sentenceProgress = Utils.findRequiredView(source, R.id.sentence_progress, "field 'sentenceProgress'");
    target.sentenceProgressContainer = Utils.findRequiredViewAsType(source, R.id.sentence_progress_container, "field 'sentenceProgressContainer'", ViewGroup.class);
    target.sentenceProgressText = Utils.findRequiredViewAsType(source, R.id.sentence_progress_text, "field 'sentenceProgressText'", TextView.class);
    target.wordProgress = Utils.findRequiredView(source, R.id.word_progress, "field 'wordProgress'");
    target.wordProgressContainer = Utils.findRequiredViewAsType(source, R.id.word_progress_container, "field 'wordProgressContainer'", ViewGroup.class);
    target.wordProgressText = Utils.findRequiredViewAsType(source, R.id.word_progress_text, "field 'wordProgressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mc_report_container, "field 'mcReportContainer' and method 'goMcDetail'");
    target.mcReportContainer = Utils.castView(view, R.id.mc_report_container, "field 'mcReportContainer'", RelativeLayout.class);
    mcReportContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goMcDetail();
      }
    });
    target.phonicsReportTitle = Utils.findRequiredViewAsType(source, R.id.phonics_report_title_pre, "field 'phonicsReportTitle'", TextView.class);
    target.phonicsProgress = Utils.findRequiredView(source, R.id.phonics_progress, "field 'phonicsProgress'");
    target.phonicsProgressContainer = Utils.findRequiredViewAsType(source, R.id.phonics_progress_container, "field 'phonicsProgressContainer'", ViewGroup.class);
    target.phonicsProgressText = Utils.findRequiredViewAsType(source, R.id.phonics_progress_text, "field 'phonicsProgressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.phonics_report_container, "field 'phonicsReportContainer' and method 'goPhDetail'");
    target.phonicsReportContainer = Utils.castView(view, R.id.phonics_report_container, "field 'phonicsReportContainer'", RelativeLayout.class);
    phonicsReportContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPhDetail();
      }
    });
    target.listenTime = Utils.findRequiredViewAsType(source, R.id.listen_time, "field 'listenTime'", TextView.class);
    target.watchTime = Utils.findRequiredViewAsType(source, R.id.watch_time, "field 'watchTime'", TextView.class);
    target.playTime = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'playTime'", TextView.class);
    target.readTime = Utils.findRequiredViewAsType(source, R.id.read_time, "field 'readTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.study_record, "field 'studyRecord' and method 'goRecord'");
    target.studyRecord = Utils.castView(view, R.id.study_record, "field 'studyRecord'", TextView.class);
    studyRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goRecord(p0);
      }
    });
    // This view calls the same onChooseMcLv handler as largeLv. Because the clicked view is passed
    // in, one handler can serve both level labels and tell them apart.
    view = Utils.findRequiredView(source, R.id.ph_lv, "field 'phLv' and method 'onChooseMcLv'");
    target.phLv = Utils.castView(view, R.id.ph_lv, "field 'phLv'", TextView.class);
    phLvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseMcLv(p0);
      }
    });
    target.continuousDays = Utils.findRequiredViewAsType(source, R.id.continuous_days, "field 'continuousDays'", TextView.class);
    target.totalDays = Utils.findRequiredViewAsType(source, R.id.total_days, "field 'totalDays'", TextView.class);
    target.checkInTxt = Utils.findRequiredViewAsType(source, R.id.check_in_text, "field 'checkInTxt'", TextView.class);
    target.redDot = Utils.findRequiredViewAsType(source, R.id.check_in_red_dot, "field 'redDot'", ImageView.class);
    target.giftIcon = Utils.findRequiredViewAsType(source, R.id.gift_icon, "field 'giftIcon'", ImageView.class);
    target.wordProgressTitle = Utils.findRequiredViewAsType(source, R.id.word_progress_title, "field 'wordProgressTitle'", TextView.class);
    target.sentenceProgressTitle = Utils.findRequiredViewAsType(source, R.id.sentence_progress_title, "field 'sentenceProgressTitle'", TextView.class);
    target.phProgressTitle = Utils.findRequiredViewAsType(source, R.id.ph_progress_title, "field 'phProgressTitle'", TextView.class);
    target.wordStar = Utils.findRequiredViewAsType(source, R.id.word_star, "field 'wordStar'", ImageView.class);
    target.sentenceStar = Utils.findRequiredViewAsType(source, R.id.sentence_star, "field 'sentenceStar'", ImageView.class);
    target.phonicsStar = Utils.findRequiredViewAsType(source, R.id.phonics_star, "field 'phonicsStar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.action_check_in, "field 'actionCheckIn' and method 'goRegister'");
    // Assigned as a plain View, so no castView check is made here.
    target.actionCheckIn = view;
    actionCheckInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goRegister();
      }
    });
    target.topBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'topBarTitle'", TextView.class);
    target.largeTitle = Utils.findRequiredViewAsType(source, R.id.large_title, "field 'largeTitle'", TextView.class);
    target.toolsTitleTxt = Utils.findRequiredViewAsType(source, R.id.tools_title_txt, "field 'toolsTitleTxt'", TextView.class);
    target.reportCount = Utils.findRequiredViewAsType(source, R.id.report_count, "field 'reportCount'", LinearLayout.class);
    target.songCountTitle = Utils.findRequiredViewAsType(source, R.id.song_count_title, "field 'songCountTitle'", TextView.class);
    target.songCount = Utils.findRequiredViewAsType(source, R.id.song_count, "field 'songCount'", TextView.class);
    // Only a click target with no field. The id comes from com.alvetro.sgqbniuwa.R, so that id
    // must be present in this layout.
    view = Utils.findRequiredView(source, com.alvetro.sgqbniuwa.R.id.back_icon, "method 'onBack'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  /**
   * Clears everything the constructor set. Calling it a second time throws IllegalStateException,
   * because the first call leaves target null.
   */
  @Override
  @CallSuper
  public void unbind() {
    MCPhonicsReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before any other work, so a repeated call fails at the check above instead
    // of running twice.
    this.target = null;

    // Nulling the activity's fields drops its references to the view hierarchy. This includes the
    // fields of clickable views, which still hold their listeners at this point.
    target.babyIcon = null;
    target.babyName = null;
    target.babyContainer = null;
    target.wordCount = null;
    target.wordTxt = null;
    target.sentenceCount = null;
    target.sentenceTxt = null;
    target.phonicsCount = null;
    target.phonicsTxt = null;
    target.largeLv = null;
    target.sentenceProgress = null;
    target.sentenceProgressContainer = null;
    target.sentenceProgressText = null;
    target.wordProgress = null;
    target.wordProgressContainer = null;
    target.wordProgressText = null;
    target.mcReportContainer = null;
    target.phonicsReportTitle = null;
    target.phonicsProgress = null;
    target.phonicsProgressContainer = null;
    target.phonicsProgressText = null;
    target.phonicsReportContainer = null;
    target.listenTime = null;
    target.watchTime = null;
    target.playTime = null;
    target.readTime = null;
    target.studyRecord = null;
    target.phLv = null;
    target.continuousDays = null;
    target.totalDays = null;
    target.checkInTxt = null;
    target.redDot = null;
    target.giftIcon = null;
    target.wordProgressTitle = null;
    target.sentenceProgressTitle = null;
    target.phProgressTitle = null;
    target.wordStar = null;
    target.sentenceStar = null;
    target.phonicsStar = null;
    target.actionCheckIn = null;
    target.topBarTitle = null;
    target.largeTitle = null;
    target.toolsTitleTxt = null;
    target.reportCount = null;
    target.songCountTitle = null;
    target.songCount = null;

    // Each anonymous listener captures the activity. Removing the listeners and then dropping the
    // views keeps the views from holding the activity alive through this binding.
    largeLvView.setOnClickListener(null);
    largeLvView = null;
    mcReportContainerView.setOnClickListener(null);
    mcReportContainerView = null;
    phonicsReportContainerView.setOnClickListener(null);
    phonicsReportContainerView = null;
    studyRecordView.setOnClickListener(null);
    studyRecordView = null;
    phLvView.setOnClickListener(null);
    phLvView = null;
    actionCheckInView.setOnClickListener(null);
    actionCheckInView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}
