/*
 * Shows the user's favorite audio list from a cursor loader and lets the user play, download or
 * delete an entry. The loader is started in onCreateView under BASIC_ID, and onLoadFinished either
 * builds the adapter or swaps its cursor. A row tap, or a click on an already-downloaded icon,
 * switches playback to the favorites channel at that position through both the attached
 * IChannelActionListener and AudioActivity. A download click goes through the ShareManager prompt,
 * then performDownload marks the item queued and starts DownloadService. DownloadReceiver
 * callbacks write status 1, 3 or 4 into DownloadCache and refresh the list. The receiver is
 * registered in onCreate and the loader is destroyed and the receiver unregistered in onDestroy.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.Callback;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.cache.AudioCache;
import com.alvetro.niuwa.logic.cache.DownloadCache;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.AudioFavorite;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.playback.AudioPlayManager;
import com.alvetro.niuwa.logic.share2.ShareManager;
import com.alvetro.niuwa.logic.share.callback2.ShareCallback;
import com.alvetro.niuwa.logic.share.lock.DownloadLockManager;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.adapter.AudioFavListAdapter;
import com.alvetro.niuwa.module.audio.presenter.AudioPresenter;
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

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * mAdapter, mListView and getSubscriptions come from BaseSelectionFragment; this class fills them
 * through the loader callbacks and reacts to download broadcasts through DownloadTaskListener.
 */
public class AudioFavListFragment extends BaseSelectionFragment implements LoaderManager.LoaderCallbacks<Cursor>, DownloadReceiver.DownloadTaskListener {

    private static final String TAG = AudioFavListFragment.class.getSimpleName();
    /**
     * Used as the lookup tag in findOrCreateFragment, so callers must add the fragment under this
     * tag for a later lookup to find it.
     */
    private static final String FRAGMENT_TAG = AudioFavListFragment.class.getCanonicalName();
    /**
     * Static, so it holds the loader id of whichever instance created its view last;
     * onCreateLoader only answers for this id.
     */
    private static int BASIC_ID;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG or a fresh instance; it never
     * adds the new instance to the manager itself.
     */
    public static AudioFavListFragment findOrCreateFragment(FragmentManager fm) {
        AudioFavListFragment fragment = (AudioFavListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new AudioFavListFragment();
        }

        return fragment;
    }

    /**
     * Set in onAttach by casting the activity; null-checked before each use in the click handlers.
     */
    private IChannelActionListener mListener;
    /**
     * The same object as mAdapter but typed, so the adapter-specific setOnClickListener and
     * onDetach can be called on it.
     */
    AudioFavListAdapter mAudioFavListAdapter;
    private DownloadReceiver mDownloadReceiver;

    /**
     * Reads the row under the press, loads it into an AudioFavorite and opens the delete dialog
     * for its resource id. It returns true only when the dialog opens, which consumes the press;
     * it returns false when the fragment is detached or the cursor is invalid.
     */
    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAdded()) {
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                if (MediaDao.isCursorValid(cursor)) {
                    AudioFavorite metaData = new AudioFavorite();
                    metaData.fromCursor(cursor);
                    showDeleteFavDialog(metaData.getResId());
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Shared by the close button, the title (both act as back) and the per-row download icons,
     * whose status, item and index come from view tags.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                case R.id.channel_title:// 返回
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.download_state_iv: {
                    Object downloadStatus = v.getTag(R.id.tag_download_status);
                    Object downloadObj = v.getTag(R.id.tag_download_item_obj);
                    Object downloadIndex = v.getTag(R.id.tag_download_item_index);
                    if (downloadStatus instanceof Integer) {
                        // 下载相关逻辑
                        // 根据下载状态决定具体操作
                        final SingleAudioData item = (SingleAudioData) downloadObj;
                        // The tag is turned into an int through its string form. Statuses 0 and 4
                        // start the download flow, 1 and 2 only show an "in progress" message, and
                        // 3 switches playback. For example, a row tagged 3 with index 5 selects
                        // position 5 of the favorites channel.
                        switch (Integer.valueOf(String.valueOf(downloadStatus))) {
                            case 0:// 未下载
                            case 4:// 错误重试逻辑
                                // 下载前检查是否需要分享
                                downloadCheckPermission(item);
                                break;
                            case 1:
                            case 2:
                                if (isAdded()) {
                                    SystemMsgService.show("歌曲还未下载完成");
                                }
                                break;
                            case 3:// 已下载
                                if (isAdded()) {
                                    // Same fixed channel id and title as in the row tap, so both
                                    // paths select the same channel.
                                    final String channel = "1000";
                                    final String _id = item._id;
                                    final String title = "红心电台";

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("Name", AppContext.getContext().getString(R.string.audio_fav_channel_name));
                                    com.alvetro.niuwa.logic.analytics.AnalyticsTracker.getInstance().trackEvent("Station Select", map);

                                    // Hides this fragment inside the parent fragment's child
                                    // manager, so a parent fragment must exist.
                                    // commitAllowingStateLoss keeps the commit from throwing after
                                    // the state is saved.
                                    FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out);
                                    transaction.hide(AudioFavListFragment.this);
                                    transaction.commitAllowingStateLoss();

                                    if (mListener != null) {
                                        // The row index stored in the icon's tag serves as the
                                        // playlist position, just as the list position does in the
                                        // row tap.
                                        mListener.onChnItemClicked(new ChannelSelectInfo(channel, Integer.valueOf(String.valueOf(downloadIndex)), 2, false));
                                    }
                                    ((AudioActivity) getActivity()).onChangeChannel(channel, _id, title, Integer.valueOf(String.valueOf(downloadIndex)), false);
                                }
                                break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Sets the shared channel-selection flag before reading the row, so the flag is set even when
     * the cursor turns out to be invalid. Unlike the downloaded-icon path, this leaves the
     * fragment visible.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAdded()) {
                AudioPresenter.CHANNEL_SELECTION_STATE.set(true);
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                if (MediaDao.isCursorValid(cursor)) {
                    AudioFavorite metaData = new AudioFavorite();
                    metaData.fromCursor(cursor);

                    final String channel = "1000";
                    final String _id = metaData.getResId();
                    final String title = "红心电台";
                    if (isAdded()) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("Name", AppContext.getContext().getString(R.string.audio_fav_channel_name));
                        com.alvetro.niuwa.logic.analytics.AnalyticsTracker.getInstance().trackEvent("Station Select", map);
                        if (mListener != null) {
                            mListener.onChnItemClicked(new ChannelSelectInfo(channel, position, 2, false));
                        }
                        ((AudioActivity) getActivity()).onChangeChannel(channel, _id, title, position, false);
                    }
                }
            }
        }
    };

    /**
     * Installs two callbacks on the ShareManager singleton and then asks it to prompt. The
     * download starts at once when promptDownloadShare returns true. Otherwise it starts on share
     * failure or when the share action reports a result. Each call replaces the previous
     * callbacks, so only the latest item is downloaded from them.
     */
    private void downloadCheckPermission(final SingleAudioData item) {
        ShareManager.getInstance().setCallback(new ShareCallback() {
            @Override
            public void onShareSuccess() {
                // do nothing
            }

            @Override
            public void onShareFailure() {
                performDownload(item);
            }
        });
        ShareManager.getInstance().setShareActionListener(new Callback() {
            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    if (obj instanceof ShareInfoTemplate) {
                        // A share result that carries a SingleAudioData schedules a viral share of
                        // that song 500 ms later on the calling thread's looper.
                        if (((ShareInfoTemplate) obj).data.extra instanceof SingleAudioData) {
                            final SingleAudioData shareItem = (SingleAudioData) (((ShareInfoTemplate) obj).data.extra);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ShareFacade.shareViral(shareItem.meta.ttl,
                                            shareItem.meta.art, shareItem.meta.img, shareItem._id, 1, 3);
                                }
                            }, 500);
                        }
                    }
                }
                // Runs for any result, including null, so the lock is released and the download
                // proceeds whether or not sharing produced data.
                DownloadLockManager.getInstance().unlock();
                performDownload(item);
            }

            @Override
            public void onDone() {
                // do nothing
            }
        });

        if (ShareManager.getInstance().promptDownloadShare(item, getChildFragmentManager())) {
            performDownload(item);
        }
    }

    /**
     * Marks the item queued (status 1) and saves it before the service starts, so the row shows it
     * as in progress right away.
     */
    private void performDownload(SingleAudioData item) {
        item.downloadStatus = 1;
        DownloadCache.getInstance().saveOrUpdate(item);
        if (isAdded()) {
            SystemMsgService.show("已添加到下载队列");
        }
        downloadMusic(item);
    }

    /**
     * When offline, the item is saved with status 4, which sends the next icon click back into the
     * retry branch. Otherwise the first entry of res supplies the URL, so res must not be empty.
     */
    private void downloadMusic(SingleAudioData audioItem) {
        if (isAdded()) {
            if (!NetworkUtil.isNetworkAvailable()) {
                audioItem.downloadStatus = 4;
                DownloadCache.getInstance().saveOrUpdate(audioItem);
                if (isAdded()) {
                    SystemMsgService.show("下载失败，请检查网络");
                }
                return;
            }

            if (isAdded()) {
                String id = audioItem._id;
                downloadMusic(getActivity(), id, audioItem.res.get(0).link);
            }
        }
    }

    /**
     * Ensures the download directory exists, then starts DownloadService with download_type 1.
     * That value is the one the receiver callbacks below handle. A null URL fails the assertion,
     * and a failure in startService is logged rather than thrown.
     */
    private void downloadMusic(Context context, String id, String songUrl) {
        Assert.assertNotNull(songUrl);

        String filePath = StorageUtils.getDownloadDir(context).getAbsolutePath();
        File dstFile = new File(filePath);
        FileUtils2.createPath(dstFile, true);

        Intent lrcDownloadIntent = new Intent(context, DownloadService.class);
        lrcDownloadIntent.setAction(DownloadService.ACTION_DOWNLOAD);
        lrcDownloadIntent.putExtra("type", 6);
        lrcDownloadIntent.putExtra("_id", id);
        lrcDownloadIntent.putExtra("url", songUrl);
        lrcDownloadIntent.putExtra("path", filePath);
        lrcDownloadIntent.putExtra("download_type", 1);

        try {
            context.startService(lrcDownloadIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * The receiver hears DownloadService.ACTION_DOWNLOAD broadcasts for the whole life of the
     * fragment. onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        getActivity().registerReceiver(mDownloadReceiver, filter);
    }

    public void refreshUI(Bundle bundle) {

    }

    /**
     * Throws ClassCastException if the host activity does not implement IChannelActionListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (IChannelActionListener) activity;
    }

    /**
     * If an adapter survives from an earlier view, it is attached at once instead of waiting for
     * the loader. The loader runs on the activity's LoaderManager under this instance's hashCode,
     * and onDestroy removes it with the same value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_audio_fav_list_layout, null);
        initUI(content);
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }

        BASIC_ID = hashCode();
        getActivity().getSupportLoaderManager().initLoader(BASIC_ID, null, this);

        return content;
    }

    /**
     * The title view acts both as the channel label and as a back button.
     */
    private void initUI(View parent) {
        parent.findViewById(R.id.channel_title).setOnClickListener(mOnClickListener);

        TextView title = (TextView) parent.findViewById(R.id.channel_title);
        title.setText("红心电台");

        parent.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);

        mListView = (ListView) parent.findViewById(R.id.list_container);

        // The list shows this view whenever the adapter is empty or missing.
        emptyView = parent.findViewById(R.id.empty); // 空视图，列表为空时显示
        mListView.setEmptyView(emptyView);

        // Image loading pauses only during a fling and resumes on any other scroll state, which
        // saves decoding work while rows fly past.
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
    }

    private View emptyView;

    /**
     * Builds a full-screen-style dialog sized to 90% of the screen width; on a 1080-pixel-wide
     * screen that gives 972 pixels. Tapping outside or pressing back dismisses it.
     */
    private void showDeleteFavDialog(final String id) {
        Activity activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog);

        dialog.getWindow().getAttributes();

        dialog.setContentView(R.layout.delete_fav_dialog);

        int width = SystemUtils.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ((TextView) dialog.findViewById(R.id.alert_text)).setText("是否删除该红心歌曲?");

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
                // The local entry is removed before the server request, so the list change does
                // not wait on the network.
                AudioCache.getInstance().deleteByResId(id);
                String rid = id;
                String bid = UserInfoManager.getInstance().getChosenBabyId();
                // The request runs on the io scheduler and is tracked in the fragment's
                // subscriptions. Its callbacks are empty, so a failed server call leaves the local
                // deletion in place.
                getSubscriptions().add(ApiClient.getInstance().apiService().deleteFavorite(generateBody(rid, bid))
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Void>() {
                                    @Override
                                    public void onNext(Void aVoid) {

                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                })
                );
                mAdapter.notifyDataSetChanged();
            }
        });

        // Any exception from show is caught and ignored, so a dialog that cannot be shown does not
        // crash the click.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Serializes the resource id and the chosen baby id into a JSON request body for the delete
     * call.
     */
    private RequestBody generateBody(String rid, String bid) {
        FavDataEntity favDataEntity = new FavDataEntity(rid, bid);
        String json = JsonHelper.toJson(favDataEntity);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }

    /**
     * Resumes image loading in case a fling was still paused when the fragment left, and rebinds
     * the rows with current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only BASIC_ID yields the favorites loader; any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == BASIC_ID) {
            return MediaDao.newAudioFavoritesLoader(AppContext.getContext());
        }

        return null;
    }

    /**
     * The first delivery creates the adapter, wires the download-icon listener and attaches it.
     * Later deliveries only replace the cursor, so listeners and scroll position stay as they are.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        if (mAdapter == null) {
            mAdapter = new AudioFavListAdapter(getActivity(), cursor);
            mAudioFavListAdapter = (AudioFavListAdapter) mAdapter;
            mAudioFavListAdapter.setOnClickListener(mOnClickListener);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.swapCursor(cursor);
        }
    }

    /**
     * Drops the cursor so the adapter stops reading a cursor the loader is about to release; this
     * assumes the adapter was already created.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        mAdapter.swapCursor(null);
    }

    /**
     * hashCode() equals BASIC_ID for this instance, so this tears down the loader started in
     * onCreateView. An exception during unregistering, such as a receiver that is not registered,
     * is caught and ignored.
     */
    @Override
    public void onDestroy() {
        getActivity().getSupportLoaderManager().destroyLoader(hashCode());
        super.onDestroy();
        if (mAdapter != null) {
            mAudioFavListAdapter.onDetach();
        }
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(mDownloadReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles only download_type 1, the type downloadMusic sends, and records status 1 so the row
     * shows as downloading.
     */
    @Override
    public void onDownloadTaskAdded(String id, String url, int download_type) {
        switch (download_type) {
            case 1: {
                DownloadCache.getInstance().updateStatus(id, 1);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Records status 3 and stores the file path under the song id, so a later click on the icon
     * takes the play branch.
     */
    @Override
    public void onDownloadTaskComplete(String id, String url, String full_path, int download_type) {
        switch (download_type) {
            case 1: {
                DownloadCache.getInstance().updateStatus(id, 3);
                KeyValueCache.getInstance().put(id, full_path);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onDownloadTaskProgress(String id, String url, int download_type, long progress) {
    }

    /**
     * Status 4 puts the row back into the state where a click retries the download.
     */
    @Override
    public void onDownloadTaskError(String id, String url, int download_type, int errorCode) {
        switch (download_type) {
            case 1: {
                DownloadCache.getInstance().updateStatus(id, 4);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onDownloadTaskStop(String id, String url, int download_type) {
    }

    /**
     * Finds the current audio's position in the favorites list. It returns 0 for an empty list and
     * -1 when the audio is not found or any exception occurs, such as when nothing is playing. For
     * example, with favorites [a, b, c] and b playing, it returns 1.
     */
    @Override
    protected int getCurrentRadioIndex() {
        try {
            ArrayList<SingleAudioData> audioAvailableRntPlaylist = MediaDao.getAudioFavorites();
            if (audioAvailableRntPlaylist == null || audioAvailableRntPlaylist.size() == 0) {
                return 0;
            }
            SingleAudioData currentPlayItem = AudioPlayManager.getInstance().getCurrentAudio();
            String id = currentPlayItem._id;
            for (int index = 0; index < audioAvailableRntPlaylist.size(); index++) {
                SingleAudioData singleAudioData = audioAvailableRntPlaylist.get(index);
                if (singleAudioData._id.equals(id)) {
                    return index;
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

}
