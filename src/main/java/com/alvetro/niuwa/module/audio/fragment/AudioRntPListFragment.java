/*
 * Shows the recent-play history as a list backed by a Cursor from MediaDao's audio history loader.
 * The loader is started in onCreateView and feeds onLoadFinished, which builds or refreshes the
 * adapter. A tap reads the row into an AudioRecentPlay, reports an analytics event, tells the host
 * listener and asks the hosting AudioActivity to switch to that item. A long press offers to
 * delete the row from history, and the close button and the title both act as back.
 * getCurrentRadioIndex finds the playing item's position in the history for the base class, which
 * highlights and scrolls to it when the fragment is shown again.
 */
package com.alvetro.niuwa.module.audio.fragment;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.AudioRecentPlay;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.playback.AudioPlayManager;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.adapter.AudioRntListAdapter;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AudioRntPListFragment extends BaseSelectionFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ID, set to this instance's hashCode in onCreateView; being static it is shared by all
     * instances, and onCreateLoader only builds a loader for the value stored last.
     */
    private static int BASIC_ID;
    private static final String TAG = AudioRntPListFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = AudioRntPListFragment.class.getCanonicalName();


    private View emptyView;
    private IChannelActionListener mListener;
    /**
     * Background color string from the "bg_color" argument, read in onCreate and again in
     * refreshUI; it is null when the argument is absent.
     */
    public String mAudioBgColor;

    /**
     * Reuses the fragment already registered under FRAGMENT_TAG; otherwise returns a new, not yet
     * added instance, which the caller must add with that tag for later lookups to find it.
     */
    public static AudioRntPListFragment findOrCreateFragment(FragmentManager fm) {
        AudioRntPListFragment fragment = (AudioRntPListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if(fragment == null) {
            fragment = new AudioRntPListFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mAudioBgColor = args.getString("bg_color");
        }
    }

    /**
     * Updates the color from new arguments without recreating the fragment; a null bundle keeps
     * the current value.
     */
    public void refreshUI(Bundle args) {
        if (args != null) {
            mAudioBgColor = args.getString("bg_color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_fav_list_layout,  null);
        initUI(v);
        // When the view is recreated while the adapter survives, the existing adapter is
        // reattached at once instead of waiting for the loader.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        // The same hashCode is used again in onDestroy to destroy this loader.
        BASIC_ID = hashCode();
        // The loader belongs to the activity's LoaderManager, so initLoader reuses an existing
        // loader with this ID and its last cursor instead of starting a new one.
        getActivity().getSupportLoaderManager().initLoader(BASIC_ID, null, this);
        return v;
    }

    private void initUI(View parent) {
        parent.findViewById(R.id.channel_title).setOnClickListener(mOnClickListener);
        ((TextView)parent.findViewById(R.id.channel_title)).setText("最近记录");
        parent.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);
        mListView = (ListView)parent.findViewById(R.id.list_container);
        emptyView = parent.findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling so rows sliding past start no loads, and
                // resumes once scrolling slows or stops.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
    }

    /**
     * The isAdded check keeps these handlers from calling into the activity after the fragment is
     * detached.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                case R.id.channel_title:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
            }
        }
    };

    /**
     * Returning true consumes the long press so no click follows; an invalid cursor returns false
     * and leaves the press unhandled.
     */
    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAdded()) {
                // The adapter item is cast to a Cursor and checked before it is read into an
                // AudioRecentPlay.
                Object obj = mAdapter.getItem(position);
                if (MediaDao.isCursorValid((Cursor)obj)) {
                    AudioRecentPlay audioRecentPlay = new AudioRecentPlay();
                    audioRecentPlay.fromCursor((Cursor)obj);
                    showDeleteFavDialog(audioRecentPlay.getResId());
                    return true;
                }
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAdded()) {
                Object obj = mAdapter.getItem(position);
                if (MediaDao.isCursorValid((Cursor)obj)) {
                    AudioRecentPlay audioRecentPlay = new AudioRecentPlay();
                    audioRecentPlay.fromCursor((Cursor)obj);
                    // A fixed channel ID is passed both to the listener and to onChangeChannel;
                    // only the radio ID comes from the tapped row.
                    String channelId = "-2";
                    String radioId = audioRecentPlay.getResId();
                    String channelName = "最近记录";
                    if (isAdded()) {
                        Map<String, Object> p = new HashMap<String, Object>();
                        p.put("Name", AppContext.getContext().getString(R.string.audio_rnt_channel_name));
                        AnalyticsTracker.getInstance().trackEvent("Station Select", p);
                        if (mListener != null) {
                            // The listener set in onAttach is told first, then the activity
                            // switches to the tapped row's position.
                            mListener.onChnItemClicked(new ChannelSelectInfo(channelId, 0, 2, false));
                        }
                        // This cast requires the host to be an AudioActivity; any other host
                        // throws ClassCastException here.
                        AudioActivity activity = (AudioActivity) getActivity();
                        activity.onChangeChannel(channelId, radioId, channelName, position, false);
                        // 更新列表
                        mAdapter.setSelectionPos(position);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Uses the same hashCode as onCreateView, because the loader lives on the activity and
        // would otherwise outlive this fragment.
        getActivity().getSupportLoaderManager().destroyLoader(hashCode());
        super.onDestroy();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Only the current BASIC_ID gets the history loader; any other ID yields null.
        if (i == BASIC_ID) {
            return MediaDao.newAudioHistoryLoader(AppContext.getContext());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The first delivery creates the adapter around the cursor and attaches it; later
        // deliveries swap in the new cursor.
        if (mAdapter == null) {
            mAdapter = new AudioRntListAdapter(getActivity(), cursor);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the cursor from the adapter so it no longer reads a cursor the loader is
        // releasing.
        mAdapter.swapCursor(null);
    }

    /**
     * Confirm dismisses the dialog and deletes the history row with this resource ID through
     * MediaDao; cancel, back or a touch outside only dismisses.
     */
    private void showDeleteFavDialog(final String id) {
        final Dialog dialog = new Dialog( getActivity(), R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_fav_dialog);
        // The dialog is nine tenths of the screen width, e.g. 1080 px gives 1080 * 9 / 10 = 972
        // px, and its height wraps the content.
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);

        dialog.setCancelable(true);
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
                MediaDao.deleteAudioHistory(id);
            }
        });

        // Any exception from show is caught and dropped, so in that case no dialog appears and
        // nothing is reported.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IChannelActionListener, otherwise this cast throws on
        // attach.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    protected int getCurrentRadioIndex() {
        int currentIndex = -1;
        try {
            ArrayList<SingleAudioData> list = MediaDao.getAudioHistory();
            if (list == null || list.size() == 0) {
                currentIndex = 0;
            } else {
                String radioId = AudioPlayManager.getInstance().getCurrentAudio()._id;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i)._id.equals(radioId)) {
                        currentIndex = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // -1 equals HAS_NO_CURRENT_PLAYING_CHANNEL, so the base task skips scrolling for it.
            currentIndex = -1;
        }
        return currentIndex;
    }
}
