/*
 * Wraps a caller-chosen drawable resource id in a plain ImageView for a guide overlay. The anchor
 * and fit position are fixed, and both offsets are zero.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blog.www.guideview.Component;

public class HomeImageComponent implements Component{
    public HomeImageComponent(int icon){
        this.imgIcon = icon;
    }
    /**
     * This field is public and mutable, and a change affects only views built by later getView
     * calls.
     */
    public int imgIcon;
    @Override
    public View getView(LayoutInflater inflater) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setImageResource(this.imgIcon);
        return imageView;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

}
