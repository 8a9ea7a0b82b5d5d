/*
 * Shows a list of progress detail entries, each row with a colored dot, a title and an optional
 * right arrow. Rows come from an internal list that updateData replaces and clear empties, and
 * both notify the attached list view. getView reuses row views through a ViewHolder kept in each
 * view's tag, and picks the dot color and the arrow from the entry's typ value.
 */
package com.alvetro.niuwa.module.progress.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate;
import com.alvetro.niuwa.module.audio.adapter.AudioChannelAdapter;

import java.util.ArrayList;

public class DetailListAdapter extends BaseAdapter {
    private static final String TAG = AudioChannelAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The adapter keeps its own list object: updateData copies the caller's entries into it, so
     * later changes to the caller's list do not alter the rows until updateData is called again.
     */
    private ArrayList<MonthlyProgressTemplate.DetailModel> mData = new ArrayList<>();

    public DetailListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<MonthlyProgressTemplate.DetailModel> data) {
        mData.clear();
        // data must not be null, since ArrayList.addAll throws NullPointerException on a null
        // collection.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across updateData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when there is no recycled view, and its ViewHolder goes into the
        // tag so later calls skip the findViewById lookups.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.detail_list_item_layout, null, false);
            viewHolder = new ViewHolder();
            viewHolder.dotIv = (CircleImageView) convertView.findViewById(R.id.dot_iv);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.content);
            viewHolder.rightArrowIv = (ImageView) convertView.findViewById(R.id.right_arrow_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The arrow is hidden first because a recycled row may still show the arrow from an
        // earlier "done" or "alldone" entry.
        viewHolder.rightArrowIv.setVisibility(View.GONE);
        MonthlyProgressTemplate.DetailModel detail = mData.get(position);
        // Dark gray is the default dot for any typ value that matches none of the four cases
        // below.
        Drawable drawable = new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.color_default_dark_gray));
        // typ is matched case-sensitively with equals. Only the "done" and "alldone" cases also
        // show the arrow.
        if (detail.typ.equals("audio")) {
            drawable = new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.listen_color));
        } else if (detail.typ.equals("video")) {
            drawable = new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.watch_color));
        } else if (detail.typ.equals("done")) {
            drawable = new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.lesson_doing_color));
            viewHolder.rightArrowIv.setVisibility(View.VISIBLE);
        } else if (detail.typ.equals("alldone")) {
            drawable = new ColorDrawable(AppContext.getContext().getResources().getColor(R.color.lesson_color));
            viewHolder.rightArrowIv.setVisibility(View.VISIBLE);
        }
        viewHolder.contentTv.setText(detail.ttl);
        viewHolder.dotIv.setImageDrawable(drawable);
        return convertView;
    }

    /**
     * Holds one row's child views so getView can rebind a recycled row without searching its view
     * tree again.
     */
    public static class ViewHolder {
        public CircleImageView dotIv;
        public TextView contentTv;
        public ImageView rightArrowIv;
    }
}
