/*
 * Builds the rating prompt: it sizes and configures the dialog, picks the message from the stored
 * install type, and wires acceptance, cancellation, dismissal and showing to ReviewPrefs and
 * AnalyticsTracker. The context passed to createDialog is kept in a static field that
 * openFeedbackPage reads, so an Activity passed in stays referenced until clearContext runs.
 */
package com.alvetro.niuwa.logic.review;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.module.forum.page.ForumSecondaryPageFragment;

import java.util.HashMap;
import java.util.Map;

final class ReviewDialogBuilder {

  private static final String TAG = ReviewDialogBuilder.class.getSimpleName();
  private static Context appContext;

  private ReviewDialogBuilder() {
  }

  static Dialog createDialog(final Context context, boolean isShowNeutralButton, boolean isShowTitle, final RatingListener listener, final View anchorView) {
    // Stored statically for openFeedbackPage and held until clearContext.
    appContext = context;
    final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
    dialog.setContentView(R.layout.rate_dialog_layout);
    int width = (int) (context.getResources().getDimension(R.dimen.popup_width));
    int height = WindowManager.LayoutParams.WRAP_CONTENT;
    dialog.getWindow().setLayout(width, height);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);

    TextView textView = (TextView) dialog.findViewById(R.id.rate_dialog_content);

    // Only update and newly_install replace the text; any other value keeps the layout's own text.
    // newly_install falls through into default, which does nothing more.
    switch (ReviewPrefs.getInstallType(context)) {
      case "update":
        textView.setText(R.string.rate_dialog_message_for_update_installed);
        break;
      case "newly_install":
        textView.setText(R.string.rate_dialog_message_for_newly_installed);
      default:
        break;
    }

    dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Accepting opens the rating page and clears the review flag, as declining does; only the
        // tracked Type differs.
        AgeUtil.openRatingPage(context);
        ReviewPrefs.setReviewFlag(context, false);
        Map<String, Object> map = new HashMap<>();
        map.put("Type", "review");
        AnalyticsTracker.getInstance().trackEvent("Review Action", map);
        dialog.dismiss();
      }
    });

    // Shared decline handler; it ignores its View argument, which is why onCancel can pass null.
    final View.OnClickListener rejectListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ReviewPrefs.setReviewFlag(context, false);
        Map<String, Object> map = new HashMap<>();
        map.put("Type", "cancel");
        AnalyticsTracker.getInstance().trackEvent("Review Action", map);
        dialog.dismiss();
      }
    };

    // Back press or a touch outside cancels, and that routes through the decline handler.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        rejectListener.onClick(null);
      }
    });

    // reference date
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        ReviewPrefs.setReferenceDate(context);
      }
    });

    // Any exception while attaching the show listener is swallowed and the dialog is still
    // returned.
    try {
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          AnalyticsTracker.getInstance().trackEvent("Review Dialog");
        }
      });
    } catch (Exception e) {

    }
    return dialog;
  }

  private static void openFeedbackPage() {
    // Runs only when the stored context is a FragmentActivity; otherwise nothing happens.
    if (null != appContext && appContext instanceof FragmentActivity) {
      String title = String.valueOf("\u610f\u89c1\u53cd\u9988");
      boolean readOnly = Boolean.valueOf(false);
      ForumSecondaryPageFragment fragment = ForumSecondaryPageFragment.findOrCreateFragment(((FragmentActivity) appContext).getSupportFragmentManager());
      fragment.setBoid(8);
      fragment.setBoidTitle(title);
      fragment.setReadOnly(readOnly);
      FragmentTransaction transaction = ((FragmentActivity) appContext).getSupportFragmentManager().beginTransaction();
      // 设置Fragment切换动画效果右入右出
      transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
      // The first time, the fragment is added and pushed on the back stack; if
      // findOrCreateFragment returned one already added, it is only shown.
      if (!fragment.isAdded()) {
        transaction.add(R.id.root_container, fragment, ForumSecondaryPageFragment.FRAGMENT_TAG);
        transaction.addToBackStack(ForumSecondaryPageFragment.FRAGMENT_TAG);
      } else {
        transaction.show(fragment);
      }
      // The commit goes through even after the activity has saved its state, but the transaction
      // can then be lost on restore.
      transaction.commitAllowingStateLoss();
    }
  }

  public static void clearContext() {
    appContext = null;
  }

}
