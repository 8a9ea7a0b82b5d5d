/*
 * Shows a secondary list of videos held in memory as SingleVideoData items given through
 * updateDateSet. getView reuses rows through ChildViewHolder and passes each row and its position
 * to the inherited changeItemBgColor. It then sets the title from the item's meta and loads a
 * 100x100 thumbnail when the item has an image URL.
 */
package com.alvetro.niuwa.module.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionNormalAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * <code>VideoSecondaryListAdapter</code>
 * 视频二级列表adapter
 */
public class VideoSecondaryListAdapter extends BaseSelectionNormalAdapter {
    private static final String TAG = VideoSecondaryListAdapter.class.getSimpleName();
    private ArrayList<SingleVideoData> data = new ArrayList<SingleVideoData>();
    private LayoutInflater mLayoutInflater;

    public VideoSecondaryListAdapter(Context ctx) {
        mLayoutInflater = LayoutInflater.from(ctx);
    }

    /**
     * Stores the caller's list by reference and refreshes nothing itself; the list must not be
     * null, since getCount calls size on it.
     */
    public void updateDateSet(ArrayList<SingleVideoData> list) {
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SingleVideoData getItem(int position) {
        // Null for AdapterView.INVALID_POSITION or an empty list; other positions must be in
        // range.
        return position == AdapterView.INVALID_POSITION || data.size() == 0? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SingleVideoData item = getItem(position);

        // A null item returns the given convertView unchanged, which may itself be null.
        if (item != null) {
            ChildViewHolder childrenHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.video_child_item_layout, null, false);
                childrenHolder = new ChildViewHolder();
                childrenHolder.cover = (ImageView) convertView.findViewById(R.id.iv_channel_cover);
                childrenHolder.title = (TextView) convertView.findViewById(R.id.channel_id);
                convertView.setTag(childrenHolder);
            }
            else {
                childrenHolder = (ChildViewHolder) convertView.getTag();
            }

            //转变背景颜色
            super.changeItemBgColor(convertView, position);

            childrenHolder.title.setText(item.meta.ttl);
            String url = item.meta.img;
            // With an empty URL no load is issued and the cover keeps its previous image.
            if (!TextUtils.isEmpty(url)) {
                url += "?imageMogr2/thumbnail/100x100";
                ImageLoader.getInstance().displayImage(url, childrenHolder.cover, ImageOptionsProvider.getInstance().getVideoCoverOptions());
            }
        }
        return convertView;
    }

    private static class ChildViewHolder {
      public TextView title;
      public ImageView cover;
    }
}
