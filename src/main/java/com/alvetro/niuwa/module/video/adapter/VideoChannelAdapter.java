/*
 * Shows a grid of video channels, each a square cover with a title, from a list of DataPart items
 * handed in through updateDateSet. getView reuses rows through ChannelViewHolder and sizes every
 * cover from the screen width. It marks a row selected by the inherited mSelectedPos or, when that
 * is unset, by matching the row's channel against the string given to setmCurrentChannel. The
 * favourite and recent-play channels take their titles from live counts in MediaDao and their
 * covers from a drawable resource id, while ordinary channels load a remote thumbnail.
 */
package com.alvetro.niuwa.module.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionNormalAdapter;
import com.alvetro.niuwa.module.forum.detail.adapter.ForumDetailListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * <code>VideoChannelAdapter</code>
 * 视频频道适配器
 */
public class VideoChannelAdapter extends BaseSelectionNormalAdapter {
    /**
     * Column count of the grid; the cover side is the screen width divided by this.
     */
    public static final int GRID_VIEW_NUM_COUNT = 3;
    public static final double RADIO = 0.8;
    private static final String TAG = ForumDetailListAdapter.class.getSimpleName();
    private ArrayList<VideoChannelTemplate.DataPart> data = new ArrayList<VideoChannelTemplate.DataPart>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * A single LayoutParams object is shared by every cover and rewritten with the same size on
     * each getView.
     */
    private LinearLayout.LayoutParams imgParams = null;
    private String mCurrentChannel;

    public VideoChannelAdapter(Context ctx) {
        mLayoutInflater = LayoutInflater.from(ctx);
        imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = ctx;
    }

    /**
     * Clears and drops the list and the context; getCount and getView dereference data, so the
     * adapter must not be asked for rows afterwards.
     */
    public void onDestroy() {
        if (data != null) {
            data.clear();
            data = null;
        }
        mContext = null;
    }

    public void setmCurrentChannel(String mCurrentChannel) {
        this.mCurrentChannel = mCurrentChannel;
    }

    /**
     * Keeps the caller's list by reference without copying it or refreshing views, so later
     * changes the caller makes to it show up on the next layout.
     */
    public void updateDateSet(ArrayList<VideoChannelTemplate.DataPart> list) {
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VideoChannelTemplate.DataPart getItem(int position) {
        // Returns null for AdapterView.INVALID_POSITION or an empty list; any other position must
        // lie inside the list.
        return position == AdapterView.INVALID_POSITION || data.size() == 0? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoChannelTemplate.DataPart item = getItem(position);

        // With no item, the convertView passed in, possibly null, is returned untouched.
        if (item != null) {
            ChannelViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.channel_item_layout, null);
                holder = new ChannelViewHolder();
                holder.cover = ((ImageView) convertView.findViewById(R.id.iv_channel_cover));
                holder.title = ((TextView) convertView.findViewById(R.id.channel_id));
                convertView.setTag(holder);
            }
            else {
                holder = (ChannelViewHolder) convertView.getTag();
            }
            // For a screen width of 1080, 1080/3 is 360 and 0.8 of that is 288, so the cover
            // becomes 288 by 288.
            int width1 = (int) (SystemUtils.getScreenWidth()/GRID_VIEW_NUM_COUNT*RADIO);
            imgParams.width = width1;
            imgParams.height = width1;
            holder.cover.setLayoutParams(imgParams);

            final VideoChannelTemplate.DataPart videoDataPart = data.get(position);
            //修改背景颜色
            boolean toChangeColor;
            // An explicit selection wins; only when mSelectedPos is INVALID_POSITION does the
            // current channel decide, so with mCurrentChannel "a" the row whose channel is "a" is
            // highlighted.
            if (mSelectedPos != AdapterView.INVALID_POSITION) {
                toChangeColor = position == mSelectedPos;
            } else {
                if (videoDataPart != null && !TextUtils.isEmpty(videoDataPart.channel) && videoDataPart.channel.equals(mCurrentChannel)) {
                    toChangeColor = true;
                } else {
                    toChangeColor = false;
                }
            }

            if (toChangeColor) {
                holder.cover.setSelected(true);
                holder.title.setSelected(true);
            } else {
                holder.cover.setSelected(false);
                holder.title.setSelected(false);
            }

            // The favourite count stays 0 unless UserInfoManager reports babies; the recent-play
            // count is read from MediaDao on every bind.
            if (videoDataPart.isFavChannel()) {
                int count = 0;
                if (UserInfoManager.getInstance().hasBabies())
                    count = MediaDao.countVideoFavorites();
                holder.title.setText("红心频道" + "(" + count + ")");
            } else if (videoDataPart.isRecentPlayChannel()) {
                int count = MediaDao.countVideoHistory();
                holder.title.setText("最近记录" + "(" + count + ")");
            } else
                holder.title.setText(item.ttl);

            if (videoDataPart.isFavChannel() || videoDataPart.isRecentPlayChannel()) {
                try {
                    int resId = Integer.valueOf(videoDataPart.thmb);
                    String imgPath = "drawable://" + resId;
                    ImageLoader.getInstance().displayImage(imgPath, holder.cover, ImageOptionsProvider.getInstance().getVideoCoverOptions());
                } catch (Exception e) {
                }
            } else
                ImageLoader.getInstance().displayImage(item.thmb + "?imageMogr2/thumbnail/300x", holder.cover, ImageOptionsProvider.getInstance().getVideoCoverOptions());
        }
        return convertView;
    }

    private static class ChannelViewHolder {
      public ImageView cover;
      public TextView title;

    }


}
