/*
 * Full-screen, non-cancelable dialog that offers to unlock a course. It shows the course's two
 * titles, its thumbnail, and a description image that changes for interactive courses. Callers get
 * an instance from findOrCreateFragment, then call setData and setOnActionListener, then show.
 * initView reads the data once while the view is built, so setData must come first. Either button
 * reports to OnActionListener and then dismisses the dialog.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WxUnlockDlg extends DialogFragment implements View.OnClickListener {
    private static final String TAG = WxUnlockDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = WxUnlockDlg.class.getCanonicalName();
    private View mView;
    private UnitDataTemplate.CourseData mCourse;

    private OnActionListener mOnActionListener;
    private boolean isInteract;

    /**
     * Reuses an instance already added under FRAGMENT_TAG, otherwise creates a new one.
     */
    public static WxUnlockDlg findOrCreateFragment(FragmentManager fm) {
        WxUnlockDlg fragment = (WxUnlockDlg) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new WxUnlockDlg();
        }
        return fragment;
    }

    /**
     * Must be called before the view is created, because initView reads these fields only once.
     */
    public void setData(UnitDataTemplate.CourseData course, boolean isInteract) {
        mCourse = course;
        this.isInteract = isInteract;
    }

    /**
     * Adds the dialog only when it is not already added; an IllegalStateException from the
     * transaction means it is simply not shown.
     */
    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            if (!isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, used together with the full-screen theme.
        setStyle(0, R.style.FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        getDialog().setCancelable(false);
        Window win = getDialog().getWindow();
        if (win != null) {
            // Removing the decor padding and using MATCH_PARENT in both directions makes the
            // window fill the screen.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_wx_unlock, container);
        initView();
        return mView;
    }

    private void initView() {
        View backIcon = mView.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        backIcon.setOnClickListener(this);
        ImageView mIcon = (ImageView) mView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
        TextView mChinestTxt = (TextView) mView.findViewById(R.id.chinese_txt);
        TextView mEngTxt = (TextView) mView.findViewById(R.id.eng_txt);
        // Without a course, the title and thumbnail views keep their layout defaults.
        if (null != mCourse) {
            mChinestTxt.setText(mCourse.cttl);
            mEngTxt.setText(mCourse.ttl);
            ImageLoader.getInstance().displayImage(mCourse.thmb, mIcon, ImageOptionsProvider.getInstance().getDisplayOptions());
        }
        Button mActionComplete = (Button) mView.findViewById(R.id.action_complete);
        mActionComplete.setOnClickListener(this);

        ImageView mDescImg = (ImageView) mView.findViewById(R.id.unlock_image_desc);
        if (isInteract) {
            mDescImg.setImageResource(R.drawable.unlock_interact);
        }
        // Scales the height to keep the drawable's aspect ratio at the layout width. For example,
        // a 600 px width and a 300×150 drawable give 600*150/300 = 300 px. Multiplying before
        // dividing limits integer truncation to one step.
        int height = mDescImg.getDrawable().getIntrinsicHeight();
        int width = mDescImg.getDrawable().getIntrinsicWidth();
        ViewGroup.LayoutParams layoutParams = mDescImg.getLayoutParams();
        layoutParams.height = layoutParams.width * height / width;
        mDescImg.setLayoutParams(layoutParams);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_complete:
                if (null != mOnActionListener) {
                    mOnActionListener.onComplete();
                }
                break;
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                if (null != mOnActionListener) {
                    mOnActionListener.onCancel();
                }
                break;
        }
        // Runs after every click, so the dialog closes even when no listener is set.
        dismissAllowingStateLoss();
    }

    public void setOnActionListener(OnActionListener l) {
        mOnActionListener = l;
    }

    /**
     * onComplete is fired by the action button and onCancel by the back icon.
     */
    public interface OnActionListener {
        void onCancel();

        void onComplete();
    }
}
