/*
 * Builds the list on the shared favourites layout and fills it through the activity's support
 * LoaderManager. onCreateView registers the loader under this fragment's hashCode. onLoadFinished
 * builds the adapter once and swaps cursors on later loads, and onDestroyView drops the loader
 * again. Taps and long presses both turn the adapter's cursor row into a VideoRecentPlay through
 * recordAt. A deletion goes straight to MediaDao, so the rows change only when the loader delivers
 * a new cursor. The host activity must implement IChannelActionListener and be a VideoActivity.
 */
package com.alvetro.niuwa.module.video.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.VideoRecentPlay;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.playback.VideoPlayManager;
import com.alvetro.niuwa.module.audio.fragment.BaseSelectionFragment;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.video.adapter.VideoRntListAdapter;

import java.util.ArrayList;

/**
 * Recently watched videos, from a cursor loader, over the player. A tap plays the list from that
 * video in the recent channel "-2"; a long press offers to delete the record.
 */
public class VideoRntPListFragment extends BaseSelectionFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * findOrCreateFragment looks up an existing instance under this tag, so an instance can only
     * be found again if it was added with this tag.
     */
    private static final String FRAGMENT_TAG = VideoRntPListFragment.class.getCanonicalName();
    /**
     * Channel id handed to both the listener and VideoActivity to name the recent-play list.
     */
    private static final String CHANNEL_ID = "-2";
    /**
     * Loader id, set from hashCode() in onCreateView. Because it is static, it holds the id of
     * whichever instance created its view last.
     */
    private static int BASIC_ID;

    private IChannelActionListener mListener;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or else a new one that is not
     * yet added, which the caller must add itself.
     */
    public static VideoRntPListFragment findOrCreateFragment(FragmentManager fm) {
        VideoRntPListFragment fragment = (VideoRntPListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new VideoRntPListFragment();
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // IChannelActionListener.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the favourites layout; the background colour and title set below turn it into the
        // recent-play list.
        View content = inflater.inflate(R.layout.fragment_audio_fav_list_layout, null);
        content.setBackgroundColor(getResources().getColor(R.color.watch_color_darker));
        TextView title = (TextView) content.findViewById(R.id.channel_title);
        title.setText(R.string.video_rnt_channel_name);
        // The title and the close button share mOnClickListener, so both leave through the
        // activity's back handling.
        title.setOnClickListener(mOnClickListener);
        content.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);
        mListView = (ListView) content.findViewById(R.id.list_container);
        // The empty view shows while the adapter has no rows, which includes the time before the
        // first load arrives.
        mListView.setEmptyView(content.findViewById(R.id.empty));
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        // onCreateLoader answers only this id.
        BASIC_ID = hashCode();
        // initLoader calls onCreateLoader only when no loader with this id exists yet. Otherwise
        // it reuses that loader and delivers its last cursor again.
        getActivity().getSupportLoaderManager().initLoader(BASIC_ID, null, this);
        return content;
    }

    @Override
    public void onDestroyView() {
        // hashCode() is the same value that onCreateView stored in BASIC_ID for this instance, so
        // this destroys the loader this view created.
        getActivity().getSupportLoaderManager().destroyLoader(hashCode());
        super.onDestroyView();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isAdded keeps a click that arrives after detaching from calling getActivity() while
            // it is null.
            if (isAdded()) {
                getActivity().onBackPressed();
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // recordAt returns null when the adapter's cursor is not valid at this row. In that
            // case the tap does nothing.
            VideoRecentPlay record = recordAt(position);
            if (record != null && isAdded()) {
                if (mListener != null) {
                    // The host is told of the selection first. VideoActivity then switches to the
                    // recent channel at the record's resource id and the tapped position, titled
                    // with the recent channel name.
                    mListener.onChnItemClicked(new ChannelSelectInfo(CHANNEL_ID, position, 2, false));
                }
                ((VideoActivity) getActivity()).onChangeChannel(CHANNEL_ID, record.getResId(),
                        getString(R.string.video_rnt_channel_name), position, false, false);
                // Moves the highlight to the tapped row; notifyDataSetChanged redraws every row,
                // so the old highlight clears.
                mAdapter.setSelectionPos(position);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            VideoRecentPlay record = recordAt(position);
            if (record != null && isAdded()) {
                showDeleteDialog(record.getResId());
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
            return false;
        }
    };

    private VideoRecentPlay recordAt(int position) {
        // The cast relies on the adapter returning its cursor moved to this position, as a cursor
        // adapter does.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (!MediaDao.isCursorValid(cursor)) {
            return null;
        }
        VideoRecentPlay record = new VideoRecentPlay();
        // fromCursor reads whatever row the cursor currently points at, which getItem just set.
        record.fromCursor(cursor);
        return record;
    }

    private void showDeleteDialog(final String id) {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.setContentView(R.layout.delete_fav_dialog);
        // Dialog width is nine tenths of the screen, computed in integer arithmetic; for example a
        // 1080 px screen gives 1080 * 9 / 10 = 972 px.
        dialog.getWindow().setLayout(SystemUtils.getScreenWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText("是否删除该播放记录?");
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Nothing here requeries the list after the deletion, so the row goes away only
                // when the loader delivers a new cursor.
                MediaDao.deleteVideoRecentPlay(id);
            }
        });
        dialog.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the id stored in BASIC_ID gets a loader; any other id gets null.
        return id == BASIC_ID ? MediaDao.getVideoRecentPlayLoader(AppContext.getContext()) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first result creates the adapter and attaches it. Later results swap in the new
        // cursor, so the ListView keeps the same adapter.
        if (mAdapter == null) {
            mAdapter = new VideoRntListAdapter(getActivity(), cursor);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor before the loader closes it.
        mAdapter.swapCursor(null);
    }

    /**
     * Index of the video now playing in the history, -1 when it is not there.
     */
    @Override
    protected int getCurrentRadioIndex() {
        try {
            ArrayList<SingleVideoData> list = MediaDao.getVideoRecentPlayList();
            String videoId = VideoPlayManager.getInstance().getCurrentVideo()._id;
            // Linear scan comparing _id. With duplicates the first match wins; for example, if the
            // playing id sits at index 3 and again at 7, the method returns 3.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i)._id.equals(videoId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            // Nothing playing yet.
        }
        return HAS_NO_CURRENT_PLAYING_CHANNEL;
    }
}
