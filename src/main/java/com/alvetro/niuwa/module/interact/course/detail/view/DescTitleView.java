/*
 * Displays an icon and a line of text from the view_title_desc layout. The icon is loaded
 * asynchronously from a URL through Universal Image Loader's shared instance, which must already
 * be initialized when fillView runs. The image and text views are public, so callers can also
 * change them directly.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DescTitleView extends RelativeLayout {
    private View mRootView;
    public ImageView mImageView;
    public TextView mTextDesc;
    public DescTitleView(Context context) {
        this(context, null);
    }

    public DescTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // With this view passed as the root, the layout's children are added to this view and the
        // returned root is this view.
        mRootView = View.inflate(getContext(), R.layout.view_title_desc, this);
        mImageView = (ImageView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
        mTextDesc = (TextView) mRootView.findViewById(R.id.text_desc);
    }

     public void fillView(String iconUrl, String desc) {
         ImageLoader.getInstance().displayImage(iconUrl, mImageView);
         mTextDesc.setText(desc);
     }
}
