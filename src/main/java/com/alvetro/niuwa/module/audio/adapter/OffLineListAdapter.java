/*
 * Binds rows of an offline-resource cursor to list items with a cover, a title and a
 * download-state indicator. newView inflates the offline row layout and caches its views in a
 * ChildrenHolder tag. bindView applies the base highlight, reads an OfflineRes from the cursor and
 * requires its metadata to be a SingleAudioData. The download state comes from the status stored
 * on the row itself, not from a separate lookup. Cover loading uses the same URL-tag check as the
 * favourite list to avoid reloading an unchanged image.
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
import com.alvetro.niuwa.logic.db.tables.OfflineRes;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.nostra13.universalimageloader.core.ImageLoader;

import junit.framework.Assert;

public class OffLineListAdapter extends BaseSelectionAdapter {

    private static final String TAG = OffLineListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;

    public OffLineListAdapter(Context context, Cursor c) {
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
        // Only views built by newView carry a holder tag; any other view is left untouched.
        if (view.getTag() != null) {
            super.bindView(view, context, cursor);
            ChildrenHolder mGroupHolder = (ChildrenHolder) view.getTag();
            OfflineRes offLineData = new OfflineRes();
            if (MediaDao.isCursorValid(mCursor)) {
                // fromCursor reads the current row, which CursorAdapter has already moved to this
                // position before calling bindView.
                offLineData.fromCursor(cursor);
                if (offLineData.getMetaData() != null) {

                    // JUnit's assertTrue throws AssertionFailedError for metadata of any other
                    // type, so the cast below is only reached for a SingleAudioData.
                    Assert.assertTrue(offLineData.getMetaData()
                            instanceof SingleAudioData);

                    SingleAudioData data = (SingleAudioData) offLineData.getMetaData();

                    // Status is read from the offline row: 1 and 2 show the spinner, 3 the done
                    // icon, 4 the error icon; any other value hides the whole container rather
                    // than showing a download button.
                    int status = offLineData.getDownloadStatus();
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
                            mGroupHolder.downloadContainer.setVisibility(View.GONE);
                        }
                        break;
                    }
                    mGroupHolder.mTitle.setText(data.meta.ttl);
                    String url = data.meta.img;
                    // The cover's tag remembers the URL last requested, so rebinding the same item
                    // skips the reload; an empty URL clears the tag.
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
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Uses its own offline row layout, which must contain every view id looked up below.
        View convertView = mInflater.inflate(
                R.layout.audio_offline_child_layout, null, false);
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
