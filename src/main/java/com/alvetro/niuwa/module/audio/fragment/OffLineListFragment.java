/*
 * Shows the offline audio list in a ListView backed by a Cursor loader, and acts on taps according
 * to each row's download status. A tap on a row that is not downloaded or whose download failed
 * marks it as started in DownloadCache and sends a download Intent to DownloadService. A
 * DownloadReceiver registered in onCreate reports task events back through the
 * DownloadTaskListener callbacks, which write the new status and file path into the caches. A tap
 * on a finished row switches the host activity to the downloaded channel. A long press offers to
 * delete the row's entry from both caches.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.cache.DownloadCache;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.OfflineRes;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.playback.AudioPlayManager;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.adapter.OffLineListAdapter;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

/**
 * The host activity must implement IChannelActionListener, and the finished-row tap casts it to
 * AudioActivity, so hosting this fragment elsewhere fails with a ClassCastException.
 */
@SuppressWarnings("unchecked")
public class OffLineListFragment extends BaseSelectionFragment implements LoaderManager.LoaderCallbacks<Cursor>, DownloadReceiver.DownloadTaskListener {
    private static final String TAG = OffLineListFragment.class.getSimpleName();

    private IChannelActionListener mListener;

    private View emptyView;

    private DownloadReceiver mDownloadReceiver;

    /**
     * Holds the loader id; it is set from hashCode() in onCreateView and compared in
     * onCreateLoader.
     */
    private static int BASIC_ID;

    private static final String FRAGMENT_TAG = OffLineListFragment.class.getCanonicalName();

    /**
     * Returns the fragment already registered under FRAGMENT_TAG if there is one, otherwise a new,
     * unadded instance; the caller is responsible for adding it with that tag.
     */
    public static OffLineListFragment findOrCreateFragment(FragmentManager fm) {
        OffLineListFragment fragment = (OffLineListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new OffLineListFragment();
        }

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the activity does not implement IChannelActionListener.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_offline_list_layout, null);
        initUI(content);

        // The id must be set before initLoader, because onCreateLoader only builds a loader when
        // the requested id equals BASIC_ID.
        BASIC_ID = hashCode();
        getActivity().getSupportLoaderManager().initLoader(BASIC_ID, null, this);
        return content;
    }

    private void initUI(View parent) {
        parent.findViewById(R.id.channel_title).setOnClickListener(mOnClickListener);
        parent.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);
        mListView = (ListView) parent.findViewById(R.id.list_container);
        emptyView = parent.findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);
        // Image loading is paused only during a fling and resumed for every other scroll state,
        // which avoids decoding images for rows that scroll past quickly.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        // When the view is recreated, an adapter kept from earlier is attached at once; otherwise
        // the adapter is created when the first cursor arrives in onLoadFinished.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes image loading in case the fragment was left while a fling had it paused.
        ImageLoader.getInstance().resume();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == BASIC_ID) {
            // The loader queries offline entries of type 20481, the same type value the item-click
            // handler checks before starting a download.
            return MediaDao.newOfflineLoader(AppContext.getContext(), 20481);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // The first cursor creates the adapter; later cursors replace the old one through
        // swapCursor, so the ListView keeps the same adapter.
        if (mAdapter == null) {
            mAdapter = new OffLineListAdapter(getActivity(), cursor);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mAdapter.swapCursor(null);
    }

    private void downloadMusic(final SingleAudioData audioItem) {
        if (isAdded()) {
            if (!NetworkUtil.isNetworkAvailable()) {
                // Without a network the entry is saved with status 4, the same value
                // onDownloadTaskError writes, so a later tap will try the download again.
                audioItem.downloadStatus = 4;
                DownloadCache.getInstance().saveOrUpdate(audioItem);
                if (isAdded()) {
                    SystemMsgService.show("下载失败，请检查网络");
                }
            } else {
                if (isAdded()) {
                    String id = audioItem._id;
                    // The first entry of res supplies the download URL, so res must contain at
                    // least one entry.
                    String songUrl = audioItem.res.get(0).link;
                    downloadMusic(getActivity(), id, songUrl);
                }
            }
        }
    }

    private void downloadMusic(Context context, String id, String songUrl) {
        // An absent URL fails this assertion before any directory is created or service started.
        Assert.assertNotNull(songUrl);

        String filePath = StorageUtils.getAudioDownloadDir(context).getAbsolutePath();
        File dstFile = new File(filePath);
        // Creates the download directory before the service is started with its path.
        FileUtils2.createPath(dstFile, true);
        Intent lrcDownloadIntent = new Intent(context, DownloadService.class);
        lrcDownloadIntent.setAction(DownloadService.ACTION_DOWNLOAD);
        lrcDownloadIntent.putExtra("type", 6);
        lrcDownloadIntent.putExtra("_id", id);
        lrcDownloadIntent.putExtra("url", songUrl);
        lrcDownloadIntent.putExtra("path", filePath);
        // download_type 1 is the only value the DownloadTaskListener callbacks below act on, so
        // events for this request are the ones that change the cache.
        lrcDownloadIntent.putExtra("download_type", 1);
        try {
            context.startService(lrcDownloadIntent);
        } catch (Exception exp) {
            CrashReporter.logException(exp);
        }
    }

    @Override
    public void onDownloadTaskAdded(String id, String url, int download_type) {
        // Records status 1 once the service has accepted the task; events with any other
        // download_type are ignored.
        switch (download_type) {
            case 1:
                DownloadCache.getInstance().updateStatus(id, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadTaskComplete(String id, String url, String full_path, int download_type) {
        switch (download_type) {
            case 1: {
                // Status 3 marks the entry finished, and the path stored under the id in
                // KeyValueCache points to the downloaded file.
                DownloadCache.getInstance().updateStatus(id, 3);
                KeyValueCache.getInstance().put(id, full_path);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadTaskProgress(String id, String url, int download_type, long rate) {

    }

    @Override
    public void onDownloadTaskError(String id, String url, int download_type, int errorCode) {
        switch (download_type) {
            case 1:
                // Status 4 is the value the click handler treats as retryable, together with 0.
                DownloadCache.getInstance().updateStatus(id, 4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadTaskStop(String id, String url, int download_type) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is given this fragment as its listener and registered for
        // DownloadService.ACTION_DOWNLOAD, so it stays registered until onDestroy.
        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        getActivity().registerReceiver(mDownloadReceiver, filter);
    }

    public void refreshUI(Bundle bundle) {

    }

    @Override
    public void onDestroy() {
        // hashCode() gives the same value that was used as the loader id in onCreateView.
        getActivity().getSupportLoaderManager().destroyLoader(hashCode());
        super.onDestroy();
        try {
            // The receiver is unregistered while the fragment still has its activity. Any exception
            // from unregistering is swallowed.
            if (getActivity() != null) {
                getActivity().unregisterReceiver(mDownloadReceiver);
            }
        } catch (Exception ex) {

        }
    }

    private void showDeleteFavDialog(final String id) {
        final Activity activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_fav_dialog);
        // The dialog is nine tenths of the screen width, multiplied before dividing so integer
        // division loses less; for a 1080-pixel screen, 1080 * 9 / 10 = 972.
        final int width = SystemUtils.getScreenWidth() * 9 / 10;
        final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
        alert_text.setText("确定将此歌曲从离线歌单中删除？");

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming removes the entry from both caches; the list is only redrawn when the
                // loader delivers a new cursor.
                DownloadCache.getInstance().remove(id);
                KeyValueCache.getInstance().remove(id);
            }
        });
        try {
            // An exception from showing the dialog is swallowed.
            dialog.show();
        } catch (Exception ex) {
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close button and the title both act as the back button, and only while the
            // fragment is attached.
            switch (v.getId()) {
                case R.id.btn_close:
                case R.id.channel_title:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Takes the cursor for the pressed row; the long press is consumed only when the
            // cursor is valid and the fragment is attached, so otherwise it falls through as
            // unhandled.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            if (isAdded() && MediaDao.isCursorValid(cursor)) {
                OfflineRes metaData = new OfflineRes();
                metaData.fromCursor(cursor);
                showDeleteFavDialog(metaData.getResId());
                return true;
            }
            return false;
        }
    };

    /**
     * 列表元素的点击事件
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's cursor is read into an OfflineRes, whose status decides the action below;
            // an invalid cursor makes the tap do nothing.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            if (MediaDao.isCursorValid(cursor)) {
                OfflineRes metaData = new OfflineRes();
                metaData.fromCursor(cursor);

                // An analytics event is sent for every valid tap, whatever the download status.
                Map<String, Object> maps = new HashMap<>();
                maps.put("Name", AppContext.getContext().getString(R.string.audio_offline_channel_name));
                AnalyticsTracker.getInstance().trackEvent("Station Select", maps);

                switch (metaData.getDownloadStatus()) {
                    case 0:
                    case 4: {
                        // Only type 20481 starts a download; type 20482 is matched but nothing is
                        // done for it.
                        if (metaData.getType() == 20481) {
                            SingleAudioData item = (SingleAudioData) metaData.getMetaData();
                            // The entry is saved as status 1 before downloadMusic runs, so a
                            // second tap meanwhile shows the not-finished message instead of
                            // starting again; if there is no network, downloadMusic overwrites it
                            // with status 4.
                            item.downloadStatus = 1;
                            DownloadCache.getInstance().saveOrUpdate(item);
                            downloadMusic((SingleAudioData) metaData.getMetaData());
                        } else if (metaData.getType() == 20482) {
                        }
                        break;
                    }
                    case 1:
                    // Statuses 1 and 2 only show a message that the song has not finished
                    // downloading.
                    case 2: {
                        if (isAdded()) {
                            SystemMsgService.show("歌曲还未下载完成");
                        }

                        break;
                    }
                    // A finished entry switches playback to the downloaded channel, identified by
                    // channel id "-1", and tells the listener first if one is attached.
                    case 3: {
                        if (isAdded()) {
                            String channelId = "-1";
                            String title = "已下载";
                            String cover_url = metaData.getResId();
                            if (isAdded()) {
                                if (mListener != null) {
                                    mListener.onChnItemClicked(new ChannelSelectInfo(channelId, 0, 2, false));
                                }
                                ((AudioActivity) OffLineListFragment.this.getActivity()).onChangeChannel(channelId, cover_url, title, 0, false);
                            }
                        }
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected int getCurrentRadioIndex() {
        // Finds the position of the currently playing audio by comparing _id against each entry of
        // the offline resource list in order, and returns the first match.
        try {
            ArrayList<AbstractResData> offLineAudioList = MediaDao.getOfflineResources();
            String resId = AudioPlayManager.getInstance().getCurrentAudio()._id;
            for (int i = 0; i < offLineAudioList.size(); i++) {
                AbstractResData abstractResData = offLineAudioList.get(i);
                if (abstractResData._id.equals(resId)) {
                    return i;
                }
            }
            // Returns -1 when nothing matches, and also when any exception is thrown during the
            // lookup.
            return -1;
        } catch (Exception ex) {

        }
        return -1;
    }
}
