/*
 * Renders a list of tag image URLs as ImageViews inside a container, through a lazily created
 * singleton. updateUserTags rebuilds the children only when the URL list differs from the
 * caller-held lastTags, or when the child count differs. It then copies tags into lastTags for the
 * next comparison. loadImage resizes each view once its bitmap arrives. The tag height and right
 * margin are stored in instance fields on each update, and the load callback reads them later.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class UserTagHelper {
    private static final String TAG = UserTagHelper.class.getSimpleName();

    /**
     * INSTANCE is created on the first getInstance call, when the JVM initializes this holder
     * class.
     */
    private static class SingletonHolder {
        public static UserTagHelper INSTANCE = new UserTagHelper();
    }

    public static UserTagHelper getInstance() {
        return UserTagHelper.SingletonHolder.INSTANCE;
    }

    private UserTagHelper() {}

    /**
     * These are shared by every caller of the singleton. The load callback reads tag_height when
     * loading finishes, not when the load starts.
     */
    int tag_height;
    int mRightMarginOfTag;

    public void updateUserTags(ArrayList<String> tags, ArrayList<String> lastTags, Context context, ViewGroup tagContainer) {
        // Returns without touching the container when tags, context or the container is null.
        if (tags == null || context == null || tagContainer == null) return;

        tag_height = context.getResources().getDimensionPixelOffset(R.dimen.forum_tag_height);
        mRightMarginOfTag = context.getResources().getDimensionPixelSize(R.dimen.tag_margin);
        int size = tags.size();
        int viewSize = tagContainer.getChildCount();
        // An empty list clears and hides the container. lastTags is left as it was in this branch.
        if (size == 0) {
            tagContainer.removeAllViews();
            tagContainer.setVisibility(View.GONE);
        } else {
            // Empty URLs are skipped below, so a list holding an empty entry builds fewer children
            // than its size. viewSize then never equals size, and that list is rebuilt on every
            // call.
            if(!tags.equals(lastTags) || viewSize != size) {
                tagContainer.removeAllViews();
                tagContainer.setVisibility(View.VISIBLE);
                for (int index = 0; index < size; ++index) {
                    String tagUrl = tags.get(index);
                    if (!TextUtils.isEmpty(tagUrl)) {
                        ImageView iv = new ImageView(context);
                        // Ids are index + 1, so the view for tags.get(2) gets id 3. Skipped empty
                        // URLs leave gaps in the ids.
                        iv.setId(index + 1);
                        // Width starts as wrap-content until the bitmap arrives. The load callback
                        // casts these params back to LinearLayout.LayoutParams.
                        LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tag_height);
                        tagLayoutParams.setMargins(0, 0, mRightMarginOfTag, 0);
                        tagContainer.addView(iv, tagLayoutParams);
                        loadImage(tagUrl, iv);
                    }
                }
            }
            // lastTags is owned by the caller and is refreshed even when no rebuild happened, so
            // the next call compares against the current list.
            lastTags.clear();
            lastTags.addAll(tags);
        }
    }

    private void loadImage(String tagUrl, ImageView iv) {
        ImageLoader.getInstance().displayImage(tagUrl, iv, ImageOptionsProvider.getInstance().getTagImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A failed or cancelled load leaves the view at its wrap-content width.
                if (view != null && bitmap != null) {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    int im_h = tag_height;
                    view.getWidth();
                    // scale the tag width to keep the bitmap's aspect ratio at the fixed tag height
                    int im_w = (int)((float)width/(float)height*(float)im_h);
                    // With a 120x40 bitmap and a tag_height of 30, im_w is 120/40*30 = 90, so the
                    // view becomes 90 by 30 pixels.
                    if (view instanceof ImageView) {
                        ImageView iv = (ImageView) view;
                        LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) iv.getLayoutParams();
                        rl.width = im_w;
                        rl.height = im_h;
                        iv.setLayoutParams(rl);
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

}
