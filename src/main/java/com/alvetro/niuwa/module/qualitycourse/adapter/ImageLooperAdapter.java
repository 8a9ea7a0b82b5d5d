/*
 * Feeds a looping banner pager whose page count is a hundred times the banner count. Every page
 * maps back to a banner by modulo, so swiping seems endless. Each page is a fixed-width card with
 * a Glide thumbnail, carrying its BannerBean as tag and the listener given to
 * setOnItemTouchListener. getStartPageIndex places the first page deep in the range so the user
 * can also swipe backwards.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Viewpager image适配器
 */
public class ImageLooperAdapter extends PagerAdapter {
    public final static String TAG = ImageLooperAdapter.class.getSimpleName();

    private View.OnTouchListener mOnTouchListener;
    private Context               mContext;

    private List<CourseRecommendTemplate.BannerBean> mBannerBeanList = new ArrayList<>();

    private RequestManager glide;

    public ImageLooperAdapter(Context mContext) {
        this.mContext = mContext;
        this.glide = Glide.with(mContext);
    }

    public ImageLooperAdapter(Context context, List<CourseRecommendTemplate.BannerBean> itemList) {
        this.mContext = context;
        // This list is the caller's own, so a later updateData clears and refills the caller's
        // list as well.
        this.mBannerBeanList = itemList;
        this.glide = Glide.with(context);
    }

    public void updateData(List<CourseRecommendTemplate.BannerBean> data) {
        // The list is refilled in place; because getItemPosition returns POSITION_NONE, the notify
        // makes the pager rebuild every page.
        mBannerBeanList.clear();
        mBannerBeanList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.item_looper_image, null);
        ImageView iv = (ImageView) view.findViewById(R.id.looper_image);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //update container's width
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.vg_cover);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        int screenWidth = SystemUtils.getScreenWidth();

        // Card width is 85% of the screen plus 10dp, e.g. a 1080-pixel screen where 10dp is 30px
        // gives 918 + 30 = 948 pixels.
        layoutParams.width = (int)(screenWidth * 0.85 + DensityUtil.dip2px(10f));
        rl.setLayoutParams(layoutParams);

        //set listener and tag data
        if (!CollectionUtils.isEmpty(mBannerBeanList)) {
            // Folds the virtual page onto a banner: with 3 banners, pages 0, 3 and 6 all show
            // banner 0, and setPos records that real index on the bean.
            int pos = position % mBannerBeanList.size();
            CourseRecommendTemplate.BannerBean bannerBean = mBannerBeanList.get(pos);
            bannerBean.setPos(pos);
            view.setTag(bannerBean);
            // Pages created before setOnItemTouchListener keep the listener they got, which may be
            // null.
            view.setOnTouchListener(mOnTouchListener);
            loadImage(iv, bannerBean.getThmb());
        }

        container.addView(view);
        return view;
    }

    private void loadImage(ImageView imageView, String orgPath) {
        //load thumbnail image
        String url = TextUtils.isEmpty(orgPath) ? orgPath : orgPath + "?imageMogr2/thumbnail/640x";
        glide.load(url).centerCrop()
                .into(imageView);
    }

    @Override
    public int getCount() {
        return !CollectionUtils.isEmpty(mBannerBeanList) ? mBannerBeanList.size() * 100 : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    public void setOnItemTouchListener(View.OnTouchListener listener) {
        this.mOnTouchListener = listener;
    }

    //返回实际的page在数据列表中的位置
    public int getItemIndexForPosition(int position){
       // Needs a non-empty list; with zero banners the modulo throws ArithmeticException.
       return  position % mBannerBeanList.size();
    }

    public int getStartPageIndex() {
        // With 3 banners the pager starts at page 60 of 300, which maps to banner 0 and leaves 60
        // pages to swipe back and 239 forward.
        return mBannerBeanList.size() * 20;
    }
}
