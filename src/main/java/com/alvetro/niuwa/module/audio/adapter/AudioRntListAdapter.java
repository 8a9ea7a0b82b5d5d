/*
 * Binds rows of a recent-play cursor to list items showing only a cover and a title. newView
 * inflates the same row layout as the favourite list and caches its views in a ChildrenHolder tag.
 * bindView applies the base highlight, reads an AudioRecentPlay from the cursor, hides the
 * download-state area and starts a cover load whenever the URL is non-empty. Unlike the favourite
 * list, it keeps no URL tag on the cover, so each bind starts a fresh load.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.SmallRoundRecyclingImageView;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.AudioRecentPlay;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AudioRntListAdapter extends BaseSelectionAdapter {

    private String TAG = AudioRntListAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;

    public AudioRntListAdapter(Context context, Cursor c) {
        // autoRequery true makes the support CursorAdapter re-query the cursor when its content
        // changes.
        super(context, c, true);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reports zero rows whenever MediaDao rejects the cursor.
        if (MediaDao.isCursorValid(mCursor)) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {

        return super.getItem(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view.getTag() != null) {
            super.bindView(view, context, cursor);
            ChildrenHolder mGroupHolder = (ChildrenHolder) view.getTag();
            AudioRecentPlay data = new AudioRecentPlay();
            if (MediaDao.isCursorValid(mCursor)) {
                data.fromCursor(cursor);
                // The row layout is shared with lists that show download state, so the container
                // is hidden on every bind here.
                mGroupHolder.downloadContainer.setVisibility(View.GONE);
                // Every recent-play row must yield metadata, since getMetaData is used here
                // without a check.
                mGroupHolder.mTitle.setText(data.getMetaData().meta.ttl);
                String url = data.getMetaData().meta.img;
                // With an empty URL no load is started, and the thumbnail suffix is added only to
                // non-empty URLs.
                if (!TextUtils.isEmpty(url)) {
                    url = url + "?imageMogr2/thumbnail/100x100";
                    ImageLoader.getInstance().displayImage(url,
                            mGroupHolder.mCover, ImageOptionsProvider.getInstance().getRecentCoverOptions());
                }
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = mInflater.inflate(
                R.layout.audio_child_item_layout, null, false);
        final ChildrenHolder mGroupHolder = new ChildrenHolder();
        mGroupHolder.mCover = (SmallRoundRecyclingImageView) convertView.findViewById(R.id.iv_channel_cover);
        mGroupHolder.mTitle = (TextView) convertView.findViewById(R.id.channel_id);
        mGroupHolder.downloadContainer = convertView.findViewById(R.id.download_state_container);
        convertView.setTag(mGroupHolder);

        return convertView;
    }

    /**
     * Holds only the views this list touches; the download container is kept so that bind can hide
     * it.
     */
    public static class ChildrenHolder {
        public SmallRoundRecyclingImageView mCover;
        public TextView mTitle;
        private View downloadContainer;
    }
}
