/*
 * Shows a list of image URLs in a four-column grid of square cells whose width comes from the
 * screen width. fillView passes the list to the adapter, which refreshes the grid, and each cell
 * loads its image through Universal Image Loader with the alphabet display options. The grid uses
 * the same layout as GridWordView.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridAlphabetView extends RelativeLayout {
    /**
     * Used both for the grid's column count and for the cell width in getView, so the two stay in
     * step.
     */
    public static final int NUM_COUNT = 4;
    private View mRootView;
    private GridView mGridView;
    private AlphabetAdapter mGridWordAdapter;

    public GridAlphabetView(Context context) {
        this(context, null);
    }

    public GridAlphabetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridAlphabetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.view_gird_words, this);
        mGridView = (GridView) mRootView.findViewById(R.id.gridView);
        mGridView.setNumColumns(NUM_COUNT);
        mGridWordAdapter = new AlphabetAdapter();
        mGridView.setAdapter(mGridWordAdapter);
    }

    public void fillView(ArrayList<String> alphabetUrls) {
        if (mGridWordAdapter != null) {
            mGridWordAdapter.setAlphabetUrls(alphabetUrls);
        }
    }

    static class AlphabetAdapter extends BaseAdapter {

        public static final int VIEW_TYPE_ITEM = 1;

        public ArrayList<String> alphabetUrls;

        /**
         * Keeps the caller's list reference rather than copying it, so later changes to that list
         * appear only after another call here or a notifyDataSetChanged.
         */
        public void setAlphabetUrls(ArrayList<String> alphabets) {
            alphabetUrls = alphabets;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty or null list gives zero cells, so getView is never asked for a position.
            return CollectionUtils.isEmpty(alphabetUrls) ? 0 : alphabetUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Size and holder are set only when a cell is first inflated; recycled views keep
            // them. For example, a 1080 px wide screen gives 1080 / 4 = 270, a 270 x 270 cell, and
            // a 1082 px screen also gives 270 because integer division drops the remainder.
            if (convertView == null) {
                convertView = View.inflate(AppContext.getContext(), R.layout.view_gird_alphabets, null);
                int screenWidth = SystemUtils.getScreenWidth();
                int singleItemWidth = screenWidth / NUM_COUNT;
                int singleItemHeight = singleItemWidth * 1;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(singleItemWidth, singleItemHeight);
                convertView.setLayoutParams(params);
                AlphabetViewHolder holder = new AlphabetViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.alphabet);
                convertView.setTag(holder);
            }
            // The holder saves a findViewById on every rebind of a recycled cell.
            AlphabetViewHolder viewHolder = (AlphabetViewHolder) convertView.getTag();
            String alphabetUrl = alphabetUrls.get(position);
            ImageLoader.getInstance().displayImage(alphabetUrl, viewHolder.icon, ImageOptionsProvider.getInstance().getAlphabetOptions());
            return convertView;
        }
    }

    static class AlphabetViewHolder {
        public ImageView icon;
    }

}
