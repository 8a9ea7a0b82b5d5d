/*
 * Bottom sheet that lets the user share the course, share a report or cancel, and passes the
 * choice to an OptionChoiceInterface before closing. The "COURSE_SHARE" argument, read in
 * onCreate, decides whether the course entry is shown. setShareText relabels the report entry and
 * also decides whether the report counts as a unit report. show and onDismiss keep an isShowing
 * flag so repeated show calls add the fragment only once until it is dismissed.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

public class CourseShareOptionsFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = CourseShareOptionsFragment.class.getSimpleName();


    public static final String FRAGMENT_TAG = CourseShareOptionsFragment.class.getCanonicalName();

    public static CourseShareOptionsFragment findOrCreateFragment(FragmentManager fm) {
        CourseShareOptionsFragment courseShareOptionsFragment
                = (CourseShareOptionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (courseShareOptionsFragment == null) {
            courseShareOptionsFragment = new CourseShareOptionsFragment();
        }

        return  courseShareOptionsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before onCreateView, which uses the flag. A Bundle without the key
        // gives false and hides the course entry; with no Bundle the field keeps its default of
        // true.
        handleArguments();
    }

    private void handleArguments(){
        if(getArguments() != null){
            mIsShowShareCourse = getArguments().getBoolean("COURSE_SHARE");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        int w = SystemUtils.getScreenWidth();
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        Window window = getDialog().getWindow();
        window.setLayout(w, h);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Set as soon as show commits, which covers the time before the add executes, while isAdded is
     * still false; onDismiss clears it.
     */
    private boolean isShowing = false;

    public void show(FragmentManager fm) {
        if (fm != null) {
            try {
                final FragmentTransaction ft = fm.beginTransaction();
                if (!isShowing && !isAdded()) {
                    ft.add(this, FRAGMENT_TAG);
                    ft.commitAllowingStateLoss();
                }

                // Also set when the fragment was already added, so the flag means "shown" rather
                // than "this call added it".
                isShowing = true;
            } catch (IllegalStateException ex) {
                //showing failures are ignored
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unlike CourseCompleteShareFragment, super runs here, so the framework's own dismiss
        // handling happens before the flag is cleared.
        super.onDismiss(dialog);
        isShowing = false;
    }

    TextView mCourseShareBtn;
    TextView mCourseReportShareBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_course_share_options, container, false);
        mCourseShareBtn = (TextView) view.findViewById(R.id.share_course);
        mCourseShareBtn.setVisibility(mIsShowShareCourse ? View.VISIBLE : View.GONE);
        mCourseReportShareBtn = (TextView) view.findViewById(R.id.share_course_report);
        // A null or empty text keeps the label from the layout.
        if (!TextUtils.isEmpty(mShareText)) {
            mCourseReportShareBtn.setText(mShareText);
        }
        mCourseShareBtn.setOnClickListener(this);
        mCourseReportShareBtn.setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        // The callback runs before the dismiss below; with no callback set, any choice just closes
        // the sheet.
        switch (v.getId()) {
            case R.id.share_cancel://直接关闭
                break;
            case R.id.share_course://马上分享课程
                if (mOptionChoiceInterface != null) {
                    mOptionChoiceInterface.onCourseShareChosen();
                }
                break;
            case R.id.share_course_report://马上分享报告
                if (mOptionChoiceInterface != null) {
                    mOptionChoiceInterface.onCourseReportShareChosen(isUnitShareReport());
                }
                break;
        }

        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    OptionChoiceInterface mOptionChoiceInterface;

    public CourseShareOptionsFragment setOptionChoiceInterface(OptionChoiceInterface callback) {
        mOptionChoiceInterface = callback;
        return this;
    }

    //控制是否显示课程分享入口
    private boolean mIsShowShareCourse = true;

    private String mShareText;

    public void setShareText(String shareText) {
        this.mShareText = shareText;
    }

    public boolean isUnitShareReport() {
        // Case-insensitive match against one fixed label; null or empty text gives false. Text set
        // to that label makes the report choice pass true.
        return TextUtils.isEmpty(mShareText) ? false : mShareText.equalsIgnoreCase("分享单元报告");
    }

    public interface OptionChoiceInterface {
        void onCourseShareChosen();

        void onCourseReportShareChosen(boolean isUnitReport);
    }
}
