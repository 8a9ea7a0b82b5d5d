/*
 * Backs a list of course channels: updateData copies a caller's list into an internal one, and
 * getView inflates or recycles one row per channel. Each row gets its thumbnail from the shared
 * ImageLoader, its title, and a selection marker driven by the channel's sel flag. Row views are
 * reused through a holder kept in the view tag, so the findViewById lookups run once per inflated
 * row.
 */
package com.alvetro.niuwa.module.course.category.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseChannelModelTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CourseChannelListAdapter extends BaseAdapter {
    private ArrayList<CourseChannelModelTemplate.CourseChannel> channels;
    private LayoutInflater mInflater;

    public CourseChannelListAdapter() {
        channels = new ArrayList<>();

        mInflater = LayoutInflater.from(AppContext.getContext());
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are replaced by a
     * copy, so later changes to channelList are not seen here. No change notification is sent by
     * this method.
     */
    public void updateData(ArrayList<CourseChannelModelTemplate.CourseChannel> channelList) {
        if (channelList == null) {
            return;
        }

        channels.clear();
        channels.addAll(channelList);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CourseChannelModelTemplate.CourseChannel getItem(int i) {
        return channels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row slot, not the channel.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final CourseChannelModelTemplate.CourseChannel channel = channels.get(i);
        ChannelViewHolder viewHolder;

        // Only a fresh inflation builds a holder; a recycled view is expected to carry one in its
        // tag from an earlier call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.course_channel_item_layout, viewGroup, false);
            viewHolder = new ChannelViewHolder();
            viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.channel_thumb_iv);
            viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.selected_iv);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.channel_ttl_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChannelViewHolder) convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the marker's space, so the row layout doesn't shift
        // when selection changes.
        viewHolder.selectedView.setVisibility(channel.sel ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.getInstance().displayImage(channel.thmb, viewHolder.thumbView, ImageOptionsProvider.getInstance().getChannelThumbOptions());
        viewHolder.titleView.setText(channel.ttl);

        return convertView;
    }

    private static class ChannelViewHolder {
        private ImageView thumbView;
        private ImageView selectedView;
        private TextView titleView;
    }
}
