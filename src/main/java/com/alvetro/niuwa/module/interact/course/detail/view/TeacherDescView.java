/*
 * Compound view that inflates the view_teacher_desc layout into itself and exposes a teacher image
 * and three text views as public fields. It has no loading or fill logic of its own, so callers
 * set the image and text on those fields directly after construction.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

public class TeacherDescView extends RelativeLayout {
    private View mRootView;
    public ImageView mTeacherIcon;
    public TextView mEngName;
    public TextView mChineseName;
    public TextView mTeacherDesc;
       public TeacherDescView(Context context) {
           this(context, null);
       }

       public TeacherDescView(Context context, AttributeSet attrs) {
           this(context, attrs, 0);
       }

       /**
        * The shorter constructors chain here, so initView runs exactly once whether the view is
        * built from code or from XML.
        */
       public TeacherDescView(Context context, AttributeSet attrs, int defStyleAttr) {
           super(context, attrs, defStyleAttr);
           initView();
       }


       private void initView() {
           // Passing this view as the root attaches the layout's children to it, and the inflate
           // call returns this view.
           mRootView = View.inflate(getContext(), R.layout.view_teacher_desc, this);
           mTeacherIcon = (ImageView) mRootView.findViewById(R.id.teacher_icon);
           mEngName = (TextView) mRootView.findViewById(R.id.eng_name);
           mChineseName = (TextView) mRootView.findViewById(R.id.chinese_name);
           mTeacherDesc = (TextView) mRootView.findViewById(R.id.teacher_desc);
       }
}
