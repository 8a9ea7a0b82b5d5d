/*
 * Pager adapter for a picture carousel that builds one center-cropped ImageView per URL and loads
 * it through Universal Image Loader. The URL list is supplied later through updateData.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CourseDetailPicLooperAdapter extends PagerAdapter {
    public static final String TAG = CourseDetailPicLooperAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<String> mPicUrls;

    public CourseDetailPicLooperAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Loading is asynchronous: the view is attached to the container and returned before its
        // image arrives.
        String picUrl = mPicUrls.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(picUrl, imageView, ImageOptionsProvider.getInstance().getImageOptions());
        container.addView(imageView);

        return imageView;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages, so instantiateItem is only called after
        // updateData has supplied URLs.
        return !CollectionUtils.isEmpty(mPicUrls) ? mPicUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The ImageView returned by instantiateItem serves as the page key, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    /**
     * The caller's list is kept by reference, and notifyDataSetChanged makes the pager re-read
     * getCount.
     */
    public void updateData(ArrayList<String> picUrls) {
        mPicUrls = picUrls;
        notifyDataSetChanged();
    }
}
