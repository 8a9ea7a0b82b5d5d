/*
 * Supplies a guide-overlay view inflated from the mask layout and forwards clicks on its go_game
 * child to an optional caller listener. Its image shows one of two drawables, chosen by the
 * teacher-visible flag. The flag can change after inflation, and setTeacherVisible then swaps the
 * drawable on the existing image.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blog.www.guideview.Component;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;

/**
 * 瓜娃的提示组件
 */

public class GuavatarComponent implements Component, View.OnClickListener {

    private OnClickListener mOnClickListener;
    private View mView;
    private ImageView mImage;
    private boolean mTeacherVisible;

    public GuavatarComponent(boolean teacherVisible) {
        mTeacherVisible = teacherVisible;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.layout_guavatar_mask, null);
        View goGame = mView.findViewById(R.id.go_game);
        goGame.setOnClickListener(this);
        mImage = (ImageView) mView.findViewById(R.id.image);
        // Applies the current flag now, because a setTeacherVisible call made before getView only
        // stores the flag while mImage is still null.
        showImage();
        return mView;
    }

    private void showImage() {
        // Null until getView has run, so earlier calls only remember the flag.
        if (mImage != null) {
            mImage.setImageResource( mTeacherVisible ? R.drawable.img_mask_guagua_teacher : R
                    .drawable.img_mask_guagua);
        }
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 50;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        // Converted from dp so the vertical offset keeps the same physical size across screen
        // densities.
        return DensityUtil.dpToPx(5f);
    }

    @Override
    public void onClick(View view) {
        // Only go_game clicks are forwarded, and a click is dropped when no listener has been set.
        if (view.getId() == R.id.go_game && mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    public void setTeacherVisible(boolean teacherVisible) {
        mTeacherVisible = teacherVisible;
        showImage();
    }

    public interface OnClickListener {

        void onClick(View view);

    }
}
