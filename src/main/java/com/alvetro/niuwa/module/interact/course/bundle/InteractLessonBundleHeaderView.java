/*
 * Header shown above the bundle list. It inflates its layout into itself, sizes the banner to a
 * 16:9 box across the screen width, and offers setters that the activity calls to fill the title,
 * description, prices and banner and to toggle the two price rows. Each setter checks its view for
 * null, so a call is ignored when that view is absent.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InteractLessonBundleHeaderView extends RelativeLayout {
    private View mRootView;
    private ImageView mBanner;
    private TextView mDesc;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mOriginPrice;
    private TextView mDiscountPrice;
    private LinearLayout mOriginTotalPriceContainer;
    private LinearLayout mTotalPriceContainer;
    public InteractLessonBundleHeaderView(Context context) {
        this(context, null);
    }

    public InteractLessonBundleHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractLessonBundleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout to this view, so mRootView is this
        // view itself.
        mRootView = View.inflate(getContext(), R.layout.view_interact_lesson_header, this);
        mBanner = (ImageView) mRootView.findViewById(R.id.banner);
        int screenWidth = SystemUtils.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = mBanner.getLayoutParams();
        // Height is 9/16 of the screen width in integer math, e.g. a 1080 px wide screen gives
        // 1080 * 9 / 16 = 607.
        int height = screenWidth * 9 / 16;
        layoutParams.height = height;
        mBanner.setLayoutParams(layoutParams);

        mDesc = (TextView) mRootView.findViewById(R.id.desc);
        mOriginPrice = (TextView) mRootView.findViewById(R.id.originPrice);
        mDiscountPrice = (TextView) mRootView.findViewById(R.id.discount_price);
        mOriginTotalPriceContainer = (LinearLayout) mRootView.findViewById(R.id.OriginTotalPrice_container);

        mTotalPriceContainer = (LinearLayout) mRootView.findViewById(R.id.totalPrice_container);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mSubTitle = (TextView) mRootView.findViewById(R.id.subTitle);
    }

    public void setDesc(String desc) {
        if (mDesc != null) {
            mDesc.setText(desc);
        }
    }

    public void setTitle(String tilte) {
        if (mTitle != null) {
            mTitle.setText(tilte);
        }
    }

    public void setSubTitle(String subTitle) {
        if (mSubTitle != null) {
            mSubTitle.setText(subTitle);
        }
    }

    public void setOriginPrice(String originPrice) {
        if (mOriginPrice != null) {
            mOriginPrice.setText(originPrice);
        }
    }

    public void setDiscountPrice(String discountPrice) {
        if (mDiscountPrice != null) {
            mDiscountPrice.setText(discountPrice);
        }
    }

    public void showBannerIcon(String url) {
        if (mBanner != null) {
            // Loads the image from the url with the shared display options from
            // ImageOptionsProvider.
            ImageLoader.getInstance().displayImage(url, mBanner, ImageOptionsProvider.getInstance().getOptions());
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the discounted
     * price row.
     */
    public void showTotalPriceContainer(int show) {
        if (mTotalPriceContainer != null) {
            mTotalPriceContainer.setVisibility(show);
        }
    }

    public void showOriginTotalPriceContainer(int show) {
        if (mOriginTotalPriceContainer != null) {
            mOriginTotalPriceContainer.setVisibility(show);
        }
    }
}
