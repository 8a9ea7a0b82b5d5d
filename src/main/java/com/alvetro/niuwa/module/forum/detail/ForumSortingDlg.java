/*
 * Shows a dialog pinned to the top of the screen with four forum sort options: new, old, root-only
 * and jump-to-floor. Callers get an instance from findOrCreateFragment, set sortType, totalFlr and
 * the listener, and then call show. onCreateView highlights the option that matches sortType. A
 * tap either calls the matching SortListener method or opens ForumJumpFlrDlg with the same
 * listener and floor count, and then this dialog dismisses itself. The isShowing flag is set in
 * show and cleared in onDismiss so the fragment is not added twice.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.module.forum.detail.listener.SortListener;

//论坛排序
public class ForumSortingDlg extends DialogFragment {
    private static final String TAG = ForumSortingDlg.class.getSimpleName();
    /**
     * The canonical class name is the fragment manager tag, so findOrCreateFragment and show look
     * up and add the fragment under the same key.
     */
    private static final String FRAGMENT_TAG = ForumSortingDlg.class.getCanonicalName(); //防止出现两个fragment

    private TextView sortTypeNew;
    private TextView sortTypeOld;
    private TextView sortTypeRoot;
    private TextView sortTypeJump;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one if there is none. A
     * reused instance keeps its earlier sortType, totalFlr and listener until the setters
     * overwrite them.
     */
    public static ForumSortingDlg findOrCreateFragment(FragmentManager fm) {
        ForumSortingDlg fragment = (ForumSortingDlg) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ForumSortingDlg();
        }
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag lets a later show call add the fragment again.
        isShowing = false;
    }

    /**
     * Floor count passed on to the jump dialog. It stays 0 unless setTotalFlr is called before the
     * jump option is tapped.
     */
    private int totalFlr;
    /**
     * Only affects the highlight if called before the view is created, because changeTextColor
     * reads sortType only in onCreateView.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setTotalFlr(int totalFlr) {
        this.totalFlr = totalFlr;
    }

    private SortListener listener;
    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the fragment only when neither isShowing nor isAdded reports it as present.
     * commitAllowingStateLoss lets the commit go through after the host has saved state, and any
     * IllegalStateException from the transaction is caught and ignored.
     */
    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置dialog弹出样式；
        //第二个参数是主题
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenBottomUpDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses the full screen width with wrapped height, so the dialog spans the screen
        // horizontally and grows only as tall as its options.
        int w = SystemUtils.getScreenWidth();
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;

        //设置dialog大小以及显示的位置
        getDialog().getWindow().setLayout(w, h);
        //显示在顶部
        getDialog().getWindow().setGravity(Gravity.TOP);
        // Tapping outside dismisses the dialog, which runs onDismiss and resets isShowing.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window animation comes from the top-down style, while onCreate passes the bottom-up
        // style as the dialog theme.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenTopDownDialogStyle;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_sort_dialog_layout, container);

        sortTypeNew = (TextView) view.findViewById(R.id.sort_type_new_tv);
        // All four options share one click listener, which dispatches on the view id.
        sortTypeNew.setOnClickListener(mOnClickListener);
        sortTypeOld = (TextView) view.findViewById(R.id.sort_type_old_tv);
        sortTypeOld.setOnClickListener(mOnClickListener);
        sortTypeRoot = (TextView) view.findViewById(R.id.sort_type_root_only_tv);
        sortTypeRoot.setOnClickListener(mOnClickListener);
        sortTypeJump = (TextView) view.findViewById(R.id.sort_type_jump_tv);
        sortTypeJump.setOnClickListener(mOnClickListener);

        // Applies the highlight for the current sortType once the views exist.
        changeTextColor(sortType);

        return view;
    }

    /**
     * Defaults to 1, so the new option is highlighted unless setSortType supplies another value.
     */
    private int sortType = 1;
    /**
     * Maps 1 to 4 onto the new, old, root-only and jump views and selects exactly one of them. Any
     * other value leaves the selection states as inflated. For example, sortType 3 selects only
     * sortTypeRoot.
     */
    private void changeTextColor(int sortType) {

        switch (sortType) {
            case 1:
                sortTypeNew.setSelected(true);
                sortTypeOld.setSelected(false);
                sortTypeRoot.setSelected(false);
                sortTypeJump.setSelected(false);
                break;
            case 2:
                sortTypeNew.setSelected(false);
                sortTypeOld.setSelected(true);
                sortTypeRoot.setSelected(false);
                sortTypeJump.setSelected(false);
                break;
            case 3:
                sortTypeNew.setSelected(false);
                sortTypeOld.setSelected(false);
                sortTypeRoot.setSelected(true);
                sortTypeJump.setSelected(false);
                break;
            case 4:
                sortTypeNew.setSelected(false);
                sortTypeOld.setSelected(false);
                sortTypeRoot.setSelected(false);
                sortTypeJump.setSelected(true);
                break;
        }

    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The listener must be set before any option is tapped, because each case calls it
            // directly.
            switch (v.getId()) {
                case R.id.sort_type_new_tv:
                    listener.onSortNew();

                    break;
                case R.id.sort_type_old_tv:

                    listener.onSortOld();

                    break;
                case R.id.sort_type_root_only_tv:
                    listener.onOnlyShowRoot();

                    break;
                case R.id.sort_type_jump_tv:
                    //弹出跳楼dialog
                    ForumJumpFlrDlg dialog = ForumJumpFlrDlg.findOrCreateFragment(getFragmentManager());
                    dialog.setListener(listener);
                    dialog.setTotalFlr(totalFlr);
                    dialog.show(getFragmentManager());

                    break;
            }

            // Runs after every tap, including the jump option, so this dialog closes while the
            // jump dialog opens.
            dismissAllowingStateLoss();
        }
    };

    private boolean isShowing = false;
}
