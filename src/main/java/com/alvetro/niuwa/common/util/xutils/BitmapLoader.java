package com.alvetro.niuwa.common.util.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures from the web in image views through the app's image loader; release() stops
 * the loads still running for this screen.
 */
public class BitmapLoader {

    private final Context mContext;
    private final List<ImageView> mViews = new ArrayList<>();

    public BitmapLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public void display(ImageView imageView, String url) {
        mViews.add(imageView);
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public void release() {
        for (ImageView view : mViews) {
            ImageLoader.getInstance().cancelDisplayTask(view);
        }
        mViews.clear();
    }
}
