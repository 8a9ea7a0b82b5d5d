/*
 * Supplies the hand drawable as a full-width, wrap-height image for a guide overlay. Its anchor,
 * fit position and offsets are fixed values returned to the guide framework through the Component
 * interface.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blog.www.guideview.Component;
import com.alvetro.niuwa.R;

public class HandComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        ImageView imageView = new ImageView(inflater.getContext());
        // The image takes the parent's full width but only as much height as the drawable needs.
        LinearLayout.LayoutParams paramsBody = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setImageResource(R.drawable.hand);
        imageView.setLayoutParams(paramsBody);
        return imageView;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        return 30;
    }

    @Override
    public int getYOffset() {
        return -20;
    }
}
