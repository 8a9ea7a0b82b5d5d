/*
 * Shows word entries (image URL, English text, Chinese text) in a two-column grid of square cells
 * sized from the screen width. It reuses the same grid layout as GridAlphabetView but with a
 * different cell layout. fillView passes the list to the adapter, which refreshes the grid, and
 * each cell sets both texts and loads its picture through Universal Image Loader with the word
 * display options.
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
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridWordView extends RelativeLayout {
    private View mRootView;
    private GridView mGridView;
    private WordAdapter mGridWordAdapter;

    public GridWordView(Context context) {
        this(context, null);
    }

    public GridWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.view_gird_words, this);
        mGridView = (GridView) mRootView.findViewById(R.id.gridView);
        // The column count 2 is also hard-coded in getView's width calculation, so both must
        // change together.
        mGridView.setNumColumns(2);
        mGridWordAdapter = new WordAdapter();
        mGridView.setAdapter(mGridWordAdapter);
    }

     public void fillView(ArrayList<GoodsDetailTemplete.WordData> words) {
         if (mGridWordAdapter != null) {
             mGridWordAdapter.setWords(words);
         }
     }

    static class WordAdapter extends BaseAdapter {

        public static final int VIEW_TYPE_ITEM = 1;

        public ArrayList<GoodsDetailTemplete.WordData> words;

        /**
         * Keeps the caller's list reference instead of copying it and asks the grid to redraw.
         */
        public void setWords(ArrayList<GoodsDetailTemplete.WordData> wordList) {
            words = wordList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty or null list yields zero cells, so getView never indexes into words.
            return CollectionUtils.isEmpty(words) ? 0 : words.size();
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
            // Size and holder are set only when a cell is first inflated. For example, a 1080 px
            // screen gives 1080 / 2 = 540, a 540 x 540 cell, and 1081 px also gives 540 because
            // integer division drops the remainder.
            if (convertView == null) {
                convertView = View.inflate(AppContext.getContext(), R.layout.view_word_grid, null);
                int screenWidth = SystemUtils.getScreenWidth();
                int singleItemWidth = screenWidth / 2;
                int singleItemHeight = singleItemWidth * 1;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(singleItemWidth, singleItemHeight);
                convertView.setLayoutParams(params);
                WordViewHolder holder = new WordViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.word_icon);
                holder.engTxt = (TextView) convertView.findViewById(R.id.eng_txt);
                holder.chineseTxt = (TextView) convertView.findViewById(R.id.chinese_txt);
                convertView.setTag(holder);
            }
            // Recycled cells always get new text and a new image URL here, so no earlier row's
            // content is left behind.
            WordViewHolder viewHolder = (WordViewHolder) convertView.getTag();
            GoodsDetailTemplete.WordData word = words.get(position);
            viewHolder.engTxt.setText(word.en);
            viewHolder.chineseTxt.setText(word.cn);
            ImageLoader.getInstance().displayImage(word.url, viewHolder.icon, ImageOptionsProvider.getInstance().getWordOptions());
            return convertView;
        }
    }

    static class WordViewHolder {
        public ImageView icon;
        public TextView engTxt;
        public TextView chineseTxt;
    }

}
