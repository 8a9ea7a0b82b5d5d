/*
 * Stand-in for apng-view (com.github.sahasbhop.apngview, not served by any registry). It loads the
 * first frame of an animated PNG through the app's image loader and shows it as an ApngDrawable;
 * when the image loader is not set up, or the picture cannot be had, the view keeps what it shows.
 */
package com.github.sahasbhop.apngview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ApngImageLoader {

    private static final String TAG = "ApngImageLoader";
    private static final ApngImageLoader INSTANCE = new ApngImageLoader();

    /** How to play: how many times, whether the last frame stays when it stops, whether it starts at once. */
    public static class ApngConfig {
        public final int numPlays;
        public final boolean showLastFrameOnStop;
        public final boolean autoPlay;

        public ApngConfig(int numPlays, boolean showLastFrameOnStop, boolean autoPlay) {
            this.numPlays = numPlays;
            this.showLastFrameOnStop = showLastFrameOnStop;
            this.autoPlay = autoPlay;
        }
    }

    private boolean mDebugLog;

    public static ApngImageLoader getInstance() {
        return INSTANCE;
    }

    public void enableDebugLog(boolean enable) {
        mDebugLog = enable;
    }

    public void enableVerboseLog(boolean enable) {
    }

    /**
     * Nothing to set up: the pictures come through the app's image loader.
     */
    public void init(Context context, ImageLoaderConfiguration config, ImageLoaderConfiguration apngConfig) {
    }

    public void displayApng(final String uri, final ImageView imageView, final ApngConfig config) {
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                ApngDrawable drawable = new ApngDrawable(imageView.getResources(), bitmap, uri);
                imageView.setImageDrawable(drawable);
                // Only autoPlay is read: numPlays and showLastFrameOnStop have no effect here,
                // whereas apng-view plays the frames that many times and can keep the last frame
                // when it stops.
                if (config != null && config.autoPlay) {
                    drawable.start();
                }
                if (mDebugLog) {
                    Log.d(TAG, "shown " + uri);
                }
            }
        });
    }
}
