/*
 * Supplies the grid cells for a list of audio channels, each cell a square cover image above a
 * title. Callers hand in the channel list through updateData and the playing channel key through
 * updateElement. getView then marks a cell selected in one of two ways: by the inherited
 * mSelectedPos when it is set, otherwise by matching the item's channel key. Offline, favourite
 * and recent-play entries get a drawable cover whose resource id is stored as text in thmb, and a
 * title built from a database count. Every other entry loads a remote cover and shows its own ttl.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @Description 音频频道的Adapter
 */

public class AudioChannelAdapter extends BaseSelectionNormalAdapter {

    private static final String TAG = AudioChannelAdapter.class.getSimpleName();

    /**
     * Sentinel for the inherited selection index meaning no cell was picked by position, so
     * getView falls back to comparing channel keys.
     */
    public static final int UNINITIAL = -1;

    /**
     * Starts empty so getCount returns 0 before any data arrives, and is replaced wholesale by
     * updateData.
     */
    private ArrayList<AudioChannelTemplate.DataPart> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * A single params object is shared by every cover; getView overwrites its width and height on
     * each call before assigning it.
     */
    private LinearLayout.LayoutParams imgParams;
    /**
     * Key of the currently playing channel, compared with each item's channel only when no index
     * selection exists.
     */
    private String mChannel;
    private Context mContext;

    public static final int GRID_VIEW_NUM_COUNT = 3;

    /**
     * Fraction of one grid column's width used as the cover side.
     */
    public static final double RADIO = 0.8;

    public AudioChannelAdapter(Context context, String channel) {

        imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mChannel = channel;
    }

    /**
     * Only stores the key; the grid reflects it the next time getView runs.
     */
    public void updateElement(String element) {
        mChannel = element;
    }

    public void updateData(ArrayList<AudioChannelTemplate.DataPart> input) {

        // Copies the list so later changes to the caller's list do not alter the rows; input must
        // not be null, and no change notification is sent here.
        mData = new ArrayList<AudioChannelTemplate.DataPart>(input);
    }

    @Override
    public int getCount() {

        return mData.size();
    }

    @Override
    public AudioChannelTemplate.DataPart getItem(int position) {

        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so they shift whenever updateData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupHolder mGroupHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.audio_parent_item_layout, null, false);

            mGroupHolder = new GroupHolder();
            mGroupHolder.mIcon = (ImageView)convertView.findViewById(R.id.iv_channel_cover);
            mGroupHolder.mTitle = (TextView)convertView.findViewById(R.id.channel_id);
            convertView.setTag(mGroupHolder);
        } else {
            mGroupHolder = (GroupHolder)convertView.getTag();
        }

        // Cover side is a fraction of one column: with a screen width of 1080, 1080 / 3 = 360, and
        // 360 * 0.8 gives a 288 square.
        int x = (int)(SystemUtils.getScreenWidth() / GRID_VIEW_NUM_COUNT * RADIO);
        imgParams.width = x;
        imgParams.height = x;

        mGroupHolder.mIcon.setLayoutParams(imgParams);

        boolean isCurrentPlayIng;
        AudioChannelTemplate.DataPart mDataPart = mData.get(position);
        // An index selection wins; only when it equals UNINITIAL does the channel key decide, and
        // an item with an empty key is never marked.
        if (mSelectedPos != UNINITIAL) {
            isCurrentPlayIng = mSelectedPos == position;
        } else if (mDataPart != null && !TextUtils.isEmpty(mDataPart.channel)) {
            isCurrentPlayIng = mDataPart.channel.equals(mChannel);
        } else {
            isCurrentPlayIng = false;
        }

        if (isCurrentPlayIng) {
            mGroupHolder.mIcon.setSelected(true);
            mGroupHolder.mTitle.setSelected(true);
        } else {
            mGroupHolder.mIcon.setSelected(false);
            mGroupHolder.mTitle.setSelected(false);
        }

        if (mDataPart.isOfflineChannel() || mDataPart.isFavChannel() | mDataPart.isRecentPlayChannel()) {
            try {
                int resId = Integer.valueOf(mDataPart.thmb);
                ImageLoader.getInstance().displayImage("drawable://" + resId,
                        mGroupHolder.mIcon, ImageOptionsProvider.getInstance().getChannelCoverOptions());
            } catch (Exception e) {
            }
        } else {
            try {
                // Remote covers get a thumbnail query suffix appended to the URL, and any
                // exception from the loader is swallowed.
                ImageLoader.getInstance().displayImage(mDataPart.thmb + "?imageMogr2/thumbnail/300x",
                        mGroupHolder.mIcon, ImageOptionsProvider.getInstance().getChannelCoverOptions());
            } catch (Exception e) {
            }
        }

        if (mDataPart.isOfflineChannel()) {
            // Local channel titles show a count read from the database on every bind; three
            // downloaded items give a label ending in (3).
            int count = MediaDao.countOfflineAudioActive();
            mGroupHolder.mTitle.setText("已下载(" + count + ")");
        } else if (mDataPart.isFavChannel()) {
            int count = 0;
            // Favourites are only counted for a logged-in user, otherwise the label shows 0.
            if (UserInfoManager.getInstance().isLoggedIn()) {
                count = MediaDao.countAudioFavorites();
            }
            mGroupHolder.mTitle.setText("红心频道(" + count + ")");
        } else if (mDataPart.isRecentPlayChannel()) {
            int count = MediaDao.countAudioHistory();
            mGroupHolder.mTitle.setText("最近记录(" + count + ")");
        } else {
            mGroupHolder.mTitle.setText(mDataPart.ttl);
        }

        return convertView;
    }

    /**
     * Cached in the cell's tag so recycled cells skip findViewById.
     */
    public static class GroupHolder {
        public ImageView mIcon;
        public TextView mTitle;
    }
}
