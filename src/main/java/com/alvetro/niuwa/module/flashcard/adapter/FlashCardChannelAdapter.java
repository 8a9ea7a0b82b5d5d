/*
 * Supplies grid cells for a list of channel entries, each showing a cover thumbnail and a title.
 * getView reuses inflated cells through the GroupHolder kept in the view tag, sizes every cover as
 * a square from the screen width, and highlights the cell at the selected position. updateData
 * replaces the list without notifying, so the caller must call notifyDataSetChanged afterwards, as
 * FlashCardChannelFragment does.
 */
package com.alvetro.niuwa.module.flashcard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.FlashCardChannelData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FlashCardChannelAdapter extends BaseAdapter {

    /**
     * Caches one cell's cover and title views so recycled cells skip findViewById.
     */
    public static class GroupHolder {

        public ImageView mIcon;
        public TextView mTitle;
    }

    private static final String TAG = FlashCardChannelAdapter.class.getSimpleName();
    private ArrayList<FlashCardChannelData.DataPart> mData = new ArrayList<FlashCardChannelData.DataPart>();
    private LayoutInflater mInflater;
    private Context mContext;
    public static final int GRID_VIEW_NUM_COUNT = 3;
    public static final double RADIO = 0.8;
    private String mChannel;
    /**
     * One LayoutParams object is shared by every cover; getView overwrites its size on each call,
     * so all covers get the same dimensions.
     */
    private LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public static final int UNINITIAL = -1;
    /**
     * While this stays UNINITIAL, getView leaves each recycled cell's selected state as it was.
     */
    private int mSelectedPos = -1;

    public FlashCardChannelAdapter(Context context, String channel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mChannel = channel;
    }

    /**
     * Takes a copy of the list; the grid does not redraw until notifyDataSetChanged is called.
     */
    public void updateData(ArrayList<FlashCardChannelData.DataPart> data) {
        mData.clear();
        mData = new ArrayList<FlashCardChannelData.DataPart>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.flash_card_item_layout, null, false);
            groupHolder = new GroupHolder();
            groupHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_channel_cover);
            groupHolder.mTitle = (TextView) convertView.findViewById(R.id.channel_id);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // square cover sized to a fraction of one grid column
        int radioSize = (int)((SystemUtils.getScreenWidth()/GRID_VIEW_NUM_COUNT)*RADIO);
        // With a screen width of 1080, 1080 / 3 = 360 and 360 * 0.8 gives 288 for both width and
        // height.
        imgParams.width = radioSize;
        imgParams.height = radioSize;
        groupHolder.mIcon.setLayoutParams(imgParams);
        // Once a selection exists, exactly one position is marked and every other cell is cleared,
        // which also resets recycled cells that were selected for another position.
        if(mSelectedPos != UNINITIAL) {
            if(mSelectedPos == pos) {
                groupHolder.mIcon.setSelected(true);
                groupHolder.mTitle.setSelected(true);
            }else {
                groupHolder.mIcon.setSelected(false);
                groupHolder.mTitle.setSelected(false);
            }
        }
        // An empty thumbnail skips loading, so the icon keeps whatever image the recycled cell
        // last showed; any exception from the load is swallowed, so the title is still set.
        try {
            if (!TextUtils.isEmpty(mData.get(pos).thmb)) {
                ImageLoader.getInstance().displayImage(mData.get(pos).thmb + "?imageMogr2/thumbnail/300x", groupHolder.mIcon, ImageOptionsProvider.getInstance().getDisplayImageOptions());
            }
        }catch (Exception e) {}
        groupHolder.mTitle.setText(mData.get(pos).ttl);
        return convertView;
    }

    /**
     * Only stores the position; the caller must notify the adapter before the grid redraws the
     * highlight.
     */
    public void setSelectPos(int selectPos) { mSelectedPos = selectPos; }
}
