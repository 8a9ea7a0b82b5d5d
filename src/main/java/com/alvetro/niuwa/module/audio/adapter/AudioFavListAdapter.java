/*
 * Binds rows of a favourite-audio cursor to list items showing a cover, a title and a
 * download-state indicator. newView inflates a row and stores a ChildrenHolder in its tag.
 * bindView first lets BaseSelectionAdapter paint the highlight, then reads an AudioFavorite from
 * the cursor and loads the cover only when its URL differs from the one remembered on the cover
 * view. It then looks up the item's download status through MediaDao. When a click listener is
 * set, the status icon carries the status, the metadata and the cursor position as tags; onDetach
 * drops the listener.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.SmallRoundRecyclingImageView;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.AudioFavorite;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AudioFavListAdapter extends BaseSelectionAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Attached to each row's status icon during bind; while null, icons are bound without a click
     * handler.
     */
    private View.OnClickListener mOnClickListener;


    public AudioFavListAdapter(Context context, Cursor c) {
        // autoRequery true makes the support CursorAdapter re-query the cursor when its content
        // changes.
        super(context, c, true);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Takes effect for rows bound after the call; rows already shown keep their earlier handler
     * until they are rebound.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // Reports zero rows whenever MediaDao rejects the cursor, so the list shows empty instead
        // of reading from it.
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
        // Only views built by newView carry a holder tag; any other view is left untouched.
        if (view.getTag() != null) {
            super.bindView(view, context, cursor);
            ChildrenHolder mGroupHolder = (ChildrenHolder) view.getTag();
            AudioFavorite data = new AudioFavorite();
            if (MediaDao.isCursorValid(mCursor)) {
                // fromCursor reads the current row, which CursorAdapter has already moved to this
                // position before calling bindView.
                data.fromCursor(cursor);
                if (data.getMetaData() != null) {
                    mGroupHolder.mTitle.setText(data.getMetaData().meta.ttl);
                    String url = data.getMetaData().meta.img;
                    // The cover's tag remembers the URL last requested, so rebinding the same item
                    // skips the reload; an empty URL clears the tag so the next non-empty URL
                    // always loads.
                    if (mGroupHolder.mCover.getTag() == null ||
                            !mGroupHolder.mCover.getTag().equals(url)) {
                        if (TextUtils.isEmpty(url)) {
                            mGroupHolder.mCover.setTag(null);
                        } else {
                            String urlEx = url + "?imageMogr2/thumbnail/100x100";
                            ImageLoader.getInstance().displayImage(urlEx,
                                    mGroupHolder.mCover, ImageOptionsProvider.getInstance().getAudioCoverOptions());
                            // Stores the plain URL rather than the suffixed one, so the comparison
                            // above matches the metadata value.
                            mGroupHolder.mCover.setTag(url);
                        }
                    }
                }

                if (data != null && data.getMetaData() != null) {
                    String resId = data.getResId();
                    // Status comes from a separate lookup by resource id: 1 and 2 show the
                    // progress spinner, 3 the done icon, 4 the error icon, and any other value the
                    // plain download button.
                    int status = MediaDao.getDownloadStatus(resId);
                    switch (status) {
                        case 1:
                        case 2: {
                            mGroupHolder.downloadContainer.setVisibility(View.VISIBLE);
                            mGroupHolder.downloadStatusIv.setVisibility(View.GONE);
                            mGroupHolder.downloadPb.setVisibility(View.VISIBLE);
                        }
                        break;
                        case 3: {
                            mGroupHolder.downloadContainer.setVisibility(View.VISIBLE);
                            mGroupHolder.downloadStatusIv.setVisibility(View.VISIBLE);
                            mGroupHolder.downloadPb.setVisibility(View.GONE);
                            mGroupHolder.downloadStatusIv.setImageResource(R.drawable.control_btn_download_done);
                        }
                        break;
                        case 4: {
                            mGroupHolder.downloadContainer.setVisibility(View.VISIBLE);
                            mGroupHolder.downloadStatusIv.setVisibility(View.VISIBLE);
                            mGroupHolder.downloadPb.setVisibility(View.GONE);
                            mGroupHolder.downloadStatusIv.setImageResource(R.drawable.control_icon_error);
                        }
                        break;
                        default: {
                            mGroupHolder.downloadContainer.setVisibility(View.VISIBLE);
                            mGroupHolder.downloadStatusIv.setVisibility(View.VISIBLE);
                            mGroupHolder.downloadPb.setVisibility(View.GONE);
                            mGroupHolder.downloadStatusIv.setImageResource(R.drawable.control_btn_download);
                        }
                        break;
                    }
                    if (mOnClickListener != null) {
                        // Tags keyed by resource ids let one shared listener recover the clicked
                        // item, its status and its cursor position.
                        mGroupHolder.downloadStatusIv.setTag(R.id.tag_download_status, status);
                        mGroupHolder.downloadStatusIv.setTag(R.id.tag_download_item_obj, data.getMetaData());
                        mGroupHolder.downloadStatusIv.setTag(R.id.tag_download_item_index, cursor.getPosition());
                        mGroupHolder.downloadStatusIv.setOnClickListener(mOnClickListener);
                    }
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
        mGroupHolder.downloadPb = (ProgressBar) convertView.findViewById(R.id.progress_circle);
        mGroupHolder.downloadStatusIv = (ImageView) convertView.findViewById(R.id.download_state_iv);
        convertView.setTag(mGroupHolder);

        return convertView;
    }

    /**
     * Releases the listener so the adapter no longer holds it; rows bound afterwards get no click
     * handler.
     */
    public void onDetach() {
        mOnClickListener = null;
    }

    /**
     * Caches the row's views in its tag; the download views are private, so only this adapter
     * touches them.
     */
    public static class ChildrenHolder {
        public SmallRoundRecyclingImageView mCover;
        public TextView mTitle;
        private View downloadContainer;
        private ImageView downloadStatusIv;
        private ProgressBar downloadPb;
    }
}
