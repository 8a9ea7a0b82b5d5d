/*
 * Shows a caller-supplied drawable as a full-width, wrap-height image in a guide overlay. Unlike
 * the other guide components here, it uses anchor 3 and a fixed horizontal offset of 10.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blog.www.guideview.Component;

public class RoadMapTextComponent implements Component {

    private int icon;

    public RoadMapTextComponent(int icon) {
        this.icon = icon;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        ImageView imageView = new ImageView(inflater.getContext());
        // Width fills the parent and height follows the drawable, the same sizing HandComponent
        // uses.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(icon);
        return imageView;
    }

    @Override
    public int getAnchor() {
        return 3;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        return 10;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
