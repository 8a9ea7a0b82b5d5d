/*
 * Binds a list of course categories to grid cells, each showing the category's ttl as text and its
 * icon URL loaded by Universal Image Loader with the shared display options. Cells are recycled
 * through a view holder kept in each cell's tag. getItem and getItemId return null and 0, so a
 * click handler has to read the category from the list itself, as CommonLooperAdapter does.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * GridView适配器
 */
public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CourseEntranceTemplete.CourseCat> mCourseCatList;

    public GridAdapter(Context context, ArrayList<CourseEntranceTemplete.CourseCat> courseCatList) {
        this.mContext = context;
        this.mCourseCatList = courseCatList;
    }

    /**
     * Swaps in the new list reference and notifies the grid so visible cells rebind.
     */
    public void updateData(ArrayList<CourseEntranceTemplete.CourseCat> courseCatList) {
        this.mCourseCatList = courseCatList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(mCourseCatList) ? 0 : mCourseCatList.size();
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
        final GridViewHolder holder;
        // A cell is inflated only when none is offered for reuse; its child views are cached in a
        // holder on the tag so recycled cells skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_gridview, null);
            holder = new GridViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.top_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        final CourseEntranceTemplete.CourseCat courseCat = mCourseCatList.get(position);
        holder.desc.setText(courseCat.ttl);

        ImageLoader.getInstance().displayImage(courseCat.icon, holder.icon, ImageOptionsProvider.getInstance().getDisplayOptions());

        return convertView;
    }

    static class GridViewHolder {
        //顶部图片
        public ImageView icon;
        //描述
        public TextView  desc;
    }
}
