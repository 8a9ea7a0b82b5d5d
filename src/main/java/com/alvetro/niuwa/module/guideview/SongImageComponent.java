/*
 * Builds an ImageView from a caller-supplied drawable id, as HomeImageComponent does. It returns
 * anchor 2 instead of 4, so the guide framework places it differently against its target.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blog.www.guideview.Component;

public class SongImageComponent implements Component{
    public SongImageComponent(int icon){
        this.imgIcon = icon;
    }
    /**
     * Read on each getView call, so a later change affects only newly built views.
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
        return 2;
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
