package com.alvetro.niuwa.module.mainentrance.utils;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.alvetro.niuwa.common.util.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class DialogChain {
	private static final String TAG = DialogChain.class.getSimpleName();

	public static final String REVIEW_DIALOG = "REVIEW_DIALOG";
	public static final String UPDATE_DIALOG = "UPDATE_DIALOG";

	// priority queue
	static String[] priority = { REVIEW_DIALOG, UPDATE_DIALOG };
	static int position = 0;
	static WeakReference<FragmentManager> fragmentManagerRef;
	static WeakHashMap<String, Object> dialogMap = new WeakHashMap<String, Object>();

	/**
	 * initialize data
	 */
	public static void init() {
		// The chain state is static and shared by every caller, so this must run before a new set
		// of dialogs is added, or a position and entries left from an earlier chain would carry
		// over.
		position = 0;
		dialogMap.clear();
		fragmentManagerRef = null;
	}

	/**
	 * add Dialog to the chain; the Dialogs are shown in priority order once every Dialog in the priority queue has been added
	 */
	public static void addDialogToChain(Dialog dialog, String tag) {
		dialogMap.put(tag, dialog);
		startToShow();
	}

	/**
	 * Note: the fragmentManager is kept in this class (as a weak reference) and is used to show the
	 * DialogFragments of the chain. So the Activity which calls addDialogFragmentToChain
	 * should assign the fragmentManager.
	 */
	public static void addDialogFragmentToChain(DialogFragment dialogFragment, String tag, FragmentManager fragmentManager) {
		dialogMap.put(tag, dialogFragment);
		if (fragmentManager != null) {
			fragmentManagerRef = new WeakReference<FragmentManager>(fragmentManager);
		}
		startToShow();
	}

	/**
	 * 
	 * when Dialog dismissed, tell chain to execute the next Dialog in queue
	 */
	public static void notifyDialogDismiss(String tag) {
		// The tag is ignored. The slot already moved on when the dialog was shown, so this shows
		// the next one.
		startToShow();
	}

	private static void startToShow() {
		if (position < priority.length) {
			// Nothing is shown until the map holds as many entries as there are priority tags. The
			// first addition alone never shows anything.
			if (dialogMap.size() == priority.length) {
				Object dialogObj = dialogMap.get(priority[position]);
				if (dialogObj != null) {
					if (dialogObj instanceof Dialog) {
						Dialog dialog = (Dialog) dialogObj;
						try {
							dialog.show();
							// The slot advances only after a successful show. On BadTokenException
							// the position stays put, so the next add or dismiss call retries the
							// same dialog.
							position++;
						} catch (WindowManager.BadTokenException badTokenException) {
							CrashReporter.logException(badTokenException);
						}
					} else if (dialogObj instanceof DialogFragment) {
						if (fragmentManagerRef != null) {
							FragmentManager fm = fragmentManagerRef.get();
							if (fm != null) {
								DialogFragment fragment = (DialogFragment) dialogObj;
								// The fragment is tagged with its class's canonical name.
								final String fragment_tag = fragment.getClass().getCanonicalName();
								try {
									FragmentTransaction ft = fm.beginTransaction();
									// An already added fragment is not re-added and does not
									// advance the position.
									if (!fragment.isAdded()) {
										ft.add(fragment, fragment_tag);
										ft.commitAllowingStateLoss();
										position++;
									}
								} catch (Exception exception) {
									CrashReporter.logException(exception);
								}
							}
						}
					}
				} else {
					// No entry for this priority tag: skip the slot and try the next one. This can
					// happen when an extra tag filled the map to full size.
					position++;
					startToShow();
				}
			}
		}
	}
}
