/*
 * Lists favourite videos from a database cursor. newView inflates a row and stores a
 * ChildrenHolder as its tag, and bindView reads the cursor row into a VideoFavorite and fills in
 * the title and a 100x100 thumbnail. The cover view's tag remembers the last image URL bound to
 * it, so a reused row showing the same video does not ask ImageLoader to load it again.
 */
package com.alvetro.niuwa.module.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.VideoFavorite;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoFavListAdapter extends BaseSelectionAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    public VideoFavListAdapter(Context context, Cursor c) {
        super(context, c, true);
        mContext = context;
        mInflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reports no rows when MediaDao judges the cursor invalid, so a closed or missing cursor
        // gives an empty list rather than a read.
        return MediaDao.isCursorValid(mCursor) ? mCursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.video_child_item_layout, null, false);
        ChildrenHolder childrenHolder = new ChildrenHolder();
        childrenHolder.mCover = (ImageView)convertView.findViewById(R.id.iv_channel_cover);
        childrenHolder.mTitle = (TextView)convertView.findViewById(R.id.channel_id);
        convertView.setTag(childrenHolder);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only views made by newView carry a holder tag; any other view is left as it is.
        if (view.getTag() != null) {
            super.bindView(view, context, cursor);
            ChildrenHolder childrenHolder = (ChildrenHolder) view.getTag();

            VideoFavorite videoFavorite = new VideoFavorite();
            if (MediaDao.isCursorValid(mCursor)) {
                videoFavorite.fromCursor(cursor);
                childrenHolder.mTitle.setText(videoFavorite.getMetaData().meta.ttl);
                String url = videoFavorite.getMetaData().meta.img;
                // The tag holds the raw URL from before the thumbnail query is appended, so the
                // next bind compares like with like.
                if (childrenHolder.mCover.getTag() == null || !childrenHolder.mCover.getTag().equals(url)) {
                    childrenHolder.mCover.setTag(url);
                    if (!TextUtils.isEmpty(url)) {
                        url += "?imageMogr2/thumbnail/100x100";
                        ImageLoader.getInstance().displayImage(url, childrenHolder.mCover, ImageOptionsProvider.getInstance().getVideoCoverOptions());
                    }
                }
            }
        }
    }

    public static class ChildrenHolder {
        public ImageView mCover;
        public TextView mTitle;
    }


}
