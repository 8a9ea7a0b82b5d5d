/*
 * Shows a fixed-width, non-cancelable dialog asking whether to skip the current course, and
 * reports the choice to the hosting activity. The host must implement SkipCallback, which is
 * captured weakly when the fragment attaches. The skip button calls doSkipCourse and the cancel
 * button calls proceedCourse, each after dismissing. Callers get an instance from
 * findOrCreateFragment, optionally set the message with setContent, then call show. isShowing and
 * isAdded together keep one fragment from being added twice.
 */
package com.alvetro.niuwa.module.write.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;

import java.lang.ref.WeakReference;

public class SkipDialogFragment extends DialogFragment implements View.OnClickListener {

  private static final String TAG = SkipDialogFragment.class.getSimpleName();
  /**
   * Used both to add the fragment and to look it up again, so findOrCreateFragment returns the
   * instance already held by the manager.
   */
  private static final String FRAGMENT_TAG = SkipDialogFragment.class.getCanonicalName();
  /**
   * Weak so the dialog does not keep the activity alive; once the activity is collected, clicks
   * only dismiss.
   */
  private WeakReference<SkipCallback> mSkipCallback;
  private TextView mSkipInfo;
  /**
   * Set when an add is committed and cleared in onDismiss; it covers the gap before the
   * asynchronous commit runs, while isAdded() is still false.
   */
  private boolean isShowing = false;
  private String mContent;

  public static SkipDialogFragment findOrCreateFragment(FragmentManager fm) {
    SkipDialogFragment fragment = (SkipDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
    if(fragment == null) {
      fragment = new SkipDialogFragment();
    }
    return fragment;
  }

  public void show(FragmentManager fm) {
    if(fm != null) {
      // An IllegalStateException from the transaction is swallowed before isShowing is set, so the
      // flag stays false and a later show can try again.
      try {
        FragmentTransaction ft = fm.beginTransaction();
        if(!isShowing && !isAdded()) {
          ft.add(SkipDialogFragment.this, FRAGMENT_TAG);
          ft.commitAllowingStateLoss();
        }
        // Set even when the fragment was already added, so a second call before dismissal adds
        // nothing.
        isShowing = true;
      } catch(IllegalStateException e) {
        // ignore this exception
      }
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    isShowing = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Precondition: the host activity implements SkipCallback; otherwise attaching fails with a
    // RuntimeException.
    if(!(activity instanceof SkipCallback)) {
      throw new RuntimeException("No SkipCallback found.");
    } else {
      mSkipCallback = new WeakReference<SkipCallback>((SkipCallback) activity);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dlg = getDialog();
    if(dlg != null && dlg.getWindow() != null) {
      int width = DensityUtil.dpToPx(280f);
      int height = ViewGroup.LayoutParams.WRAP_CONTENT;
      dlg.getWindow().setLayout(width, height);
      // Every back-key event is consumed, so the dialog never closes itself on back. Only the
      // key-up forwards to the activity's onBackPressed, so one press reaches the host once rather
      // than on both down and up.
      dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          boolean result = false;
          if(keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            if(event.getAction() == KeyEvent.ACTION_UP && getActivity() != null) {
              getActivity().onBackPressed();
            }
          }
          return result;
        }
      });
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Neither back nor an outside tap cancels the dialog; it closes only through the two buttons
    // or the host.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.skip_dialog_fragment_layout, container);
    mSkipInfo = (TextView) view.findViewById(R.id.skip_infos);
    // A null or empty mContent falls back to the default skip message resource.
    mSkipInfo.setText(TextUtils.isEmpty(mContent) ? getActivity().getString(R.string.skip_sub_course_info) : mContent);
    view.findViewById(R.id.skip_btn).setOnClickListener(SkipDialogFragment.this);
    view.findViewById(R.id.skip_cancel_btn).setOnClickListener(SkipDialogFragment.this);

    return view;
  }

  public SkipDialogFragment setContent(String content) {
    this.mContent = content;
    // Before the view exists the text is only stored and applied in onCreateView; afterwards the
    // TextView is updated at once.
    if(mSkipInfo != null) {
      mSkipInfo.setText(content);
    }
    return this;
  }

  /**
   * Storing an empty string makes the next onCreateView show the default message.
   */
  public SkipDialogFragment setDefaultContent() {
    return this.setContent("");
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.skip_btn:
        // Dismiss runs before the callback, so the host acts after the dialog has started closing;
        // onDismiss then clears isShowing.
        dismissAllowingStateLoss();
        if(mSkipCallback != null && mSkipCallback.get() != null) {
          mSkipCallback.get().doSkipCourse();
        }
        break;
      case R.id.skip_cancel_btn:
        dismissAllowingStateLoss();
        if(mSkipCallback != null && mSkipCallback.get() != null) {
          mSkipCallback.get().proceedCourse();
        }
        break;
    }
  }
}
