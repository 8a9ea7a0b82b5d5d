/*
 * Shows the video channel picker as a grid whose list always starts with two built-in entries,
 * recent plays at index 0 and favorites at index 1, followed by channel data taken from the
 * fragment arguments or from refreshList. Tapping an entry either slides a child fragment into the
 * secondary container (recent plays, favorites, or a secondary channel list for expandable
 * channels) or hides this fragment and tells the host to switch channel. The host must be a
 * VideoActivity that also implements IChannelActionListener, because onAttach and several click
 * paths cast it. An RxBus subscription made in onCreate sends login events to the baby onboarding
 * check.
 */
package com.alvetro.niuwa.module.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.playback.VideoPlayManager;
import com.alvetro.niuwa.module.audio.fragment.BaseSelectionNormalFragment;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.video.adapter.VideoChannelAdapter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Video Channel List fragment
 */
public class VideoChannelListFragment extends BaseSelectionNormalFragment implements Animation.AnimationListener {
    /**
     * Tag under which findOrCreateFragment looks up an existing instance in a FragmentManager.
     */
    public static final String FRAGMENT_TAG = VideoChannelListFragment.class.getCanonicalName();
    public static final int DELAY_MILLIS = 300;

    private static final String TAG = VideoChannelListFragment.class.getSimpleName();
    /**
     * Fixed grid position of the built-in recent plays entry; reGenerateData inserts it here and
     * doChannelSelection switches on it.
     */
    private static final int RNT_PLAY_LIST_INDEX = 0;
    private static final int FAV_LIST_INDEX = 1;
    /**
     * Adapter data: the two built-in entries first, then any server channels appended after them.
     */
    ArrayList<VideoChannelTemplate.DataPart> mData = new ArrayList<>();
    EnableGridViewRunnable mEnableGridViewRunnable = new EnableGridViewRunnable(this);
    ClickManager mClickManager = new ClickManager();
    private GridView mGridView;
    private VideoChannelAdapter mVideoChannelAdapter;
    private View mBackBtn;//回退返回按钮
    private TextView mSearchBtn;
    /**
     * Channel id used to highlight the current entry in the adapter and to find the entry to open
     * in refreshUI(Bundle).
     */
    private String mChannel;
    private int mIndex;
    /**
     * Set from the "LEVEL" extra: 1 only scrolls the grid to mIndex, 2 opens the entry whose
     * channel matches mChannel.
     */
    private int mLevel;
    private IChannelActionListener mListener;

    /**
     * Reset to the current wall-clock time on each onResume.
     */
    private long m_start_time = -1;
    private long m_end_time = -1;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that is not yet
     * added; the caller must add it.
     */
    public static VideoChannelListFragment findOrCreateFragment(FragmentManager fm) {
        VideoChannelListFragment fragment = (VideoChannelListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new VideoChannelListFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventObserver();

        mChannel = "0";
        //先读取Activity意图的频道
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mChannel = intent.getStringExtra("channel");
        }
        //然后读取参数的频道
        mChannel = "0";
        Bundle bundle = getArguments();
        // Clearing and reseeding before the arguments are appended keeps the built-in entries at
        // indices 0 and 1.
        reGenerateData();
        if (bundle != null) {
            // When arguments exist their "channel" value decides the highlighted channel, and it
            // is null if the key is absent.
            mChannel = bundle.getString("channel");
            ArrayList<VideoChannelTemplate.DataPart> channelData = bundle.getParcelableArrayList("channel_data");
            if (channelData != null) {
                mData.addAll(channelData);
            }
        }

        // With hidden false the VideoActivity branch is skipped, so this only runs the superclass
        // handling.
        onHiddenChanged(false);
    }

    /**
     * Does nothing when the bundle is null or the fragment is not added, because mGridView and the
     * adapter only exist after onCreateView.
     */
    public void refreshUI(Bundle bundle) {
        if (bundle != null) {
            mChannel = bundle.getString("channel");
            mIndex = bundle.getInt("index");
            mLevel = bundle.getInt("LEVEL");

            if (isAdded()) {
                refreshUI();
                if (mLevel == 1) {
                    mGridView.setSelection(mIndex);
                } else if (mLevel == 2) {
                    // Opens only the first matching entry; for example level 2 with channel "1000"
                    // matches the favorites entry at position 1 and goes through its login and
                    // baby checks.
                    for (int i = 0; i < mVideoChannelAdapter.getCount(); i++) {
                        VideoChannelTemplate.DataPart part = mVideoChannelAdapter.getItem(i);
                        if (part != null && part.channel != null) {
                            if (part.channel.equals(mChannel)) {
                                doChannelSelection(i);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == true && getActivity() instanceof VideoActivity) {
            VideoActivity videoActivity = (VideoActivity) getActivity();
            videoActivity.onPlay();
        }
    }

    /**
     * Refresh adapter List
     */
    public void refreshList(ArrayList<VideoChannelTemplate.DataPart> channelData) {
        reGenerateData();
        if (channelData != null) {
            mData.addAll(channelData);
        }
        mVideoChannelAdapter.updateDateSet(mData);
        mVideoChannelAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the XML root are not applied.
        final View content = inflater.inflate(R.layout.activity_channel_select, null);
        content.setBackgroundColor(getResources().getColor(R.color.watch_color_darker));
        initUI(content);
        // Hands the data and highlighted channel gathered in onCreate to the adapter created by
        // initUI.
        refreshUI();
        return content;
    }


    private void refreshUI() {
        mVideoChannelAdapter.updateDateSet(mData);
        mVideoChannelAdapter.setmCurrentChannel(mChannel);
        mVideoChannelAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the search button, the back button and the grid, and creates the adapter that
     * refreshUI and doChannelSelection later read.
     */
    private void initUI(View parent) {
        mSearchBtn = (TextView) parent.findViewById(R.id.search_btn);
        mSearchBtn.setText(R.string.video_search_hint);
        ClickManager.setOnClick(mSearchBtn, new Action1() {
            @Override
            public void call(Object o) {
                // The search state (keyword, first result position, previous results, orientation)
                // is kept by VideoActivity, so reopening search restores the last query.
                if (isAdded()) {
                    String searchKeyword = ((VideoActivity) getActivity()).getSearchKeyWord();
                    int searchFirstPos = ((VideoActivity) getActivity()).getSearchFirstPos();
                    boolean isLandScape = ((VideoActivity) getActivity()).isScreenLandScape();
                    ArrayList<? extends AbstractResData> searchResult = ((VideoActivity) getActivity()).getLstSearchResult();
                    Intent intent = SearchActivity.
                            makeVideoSearchIntent(getActivity(), new SearchModel(searchKeyword, searchFirstPos, searchResult), isLandScape);
                    // Started from the activity so the result comes back to VideoActivity under
                    // SEARCH_VIDEO.
                    getActivity().startActivityForResult(intent, VideoActivity.SEARCH_VIDEO);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.no_anim);
                }
            }
        });
        mBackBtn = parent.findViewById(R.id.action_cancel);
        mBackBtn.setOnClickListener(mOnClickListener);
        mGridView = (GridView) parent.findViewById(R.id.channel_grid);
        // mAdapter is the base class field and mVideoChannelAdapter is the same object with its
        // concrete type.
        mAdapter = new VideoChannelAdapter(getActivity());
        mVideoChannelAdapter = (VideoChannelAdapter) mAdapter;
        mVideoChannelAdapter.setmCurrentChannel(mChannel);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that ClickManager reports as too fast are dropped, so a double tap cannot
                // start two fragment transactions.
                if (!mClickManager.isFastClick()) {
                    doChannelSelection(position);
                    mAdapter.setSelectionPos(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mGridView.setAdapter(mVideoChannelAdapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused only while flinging and resumed for any other scroll
                // state, which keeps fast scrolls smooth.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_cancel:
                    if (isAdded()) {
                        ((VideoActivity) getActivity()).onBackPressed(true);
                    }
                    break;
            }
        }
    };

    /**
     * The subscription is added to getSubscriptions so its lifetime is managed with the base
     * fragment's other subscriptions; errors on the stream are swallowed.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance()
                .toObservable(SourceEvent.class)
                .subscribe(new Action1<SourceEvent>() {
                    @Override
                    public void call(SourceEvent event) {
                        switch (event.eventType) {
                            // Events of type 4097 are routed to onLoginSucceed; all other event
                            // types are ignored.
                            case 4097:
                                onLoginSucceed();
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //ignore
                    }
                }));
    }


    /**
     * After login, a user without babies is sent to onboarding; a user with babies needs no
     * further step here.
     */
    public void onLoginSucceed() {
        if (!isAdded()) {
            return;
        }
        if (!UserInfoManager.getInstance().hasBabies()) {
            showAddBabyPage();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(getActivity());

        m_start_time = System.currentTimeMillis();
        // Resumes image loading in case the fragment was left during a fling that paused it.
        ImageLoader.getInstance().resume();
        mVideoChannelAdapter.notifyDataSetChanged();
    }


    /**
     * Opens what the grid entry at pos stands for; the switch goes by position, so it relies on
     * the built-in entries staying at indices 0 and 1.
     */
    private void doChannelSelection(final int pos) {
        if (!isAdded()) {
            return;
        }

        VideoChannelTemplate.DataPart part = mVideoChannelAdapter.getItem(pos);
        switch (pos) {
            case RNT_PLAY_LIST_INDEX:
                VideoRntPListFragment rntPlayListFragment = VideoRntPListFragment.findOrCreateFragment(getChildFragmentManager());
                switchContent(rntPlayListFragment, VideoRntPListFragment.class.getCanonicalName());
                rntPlayListFragment.onHiddenChanged(false);
                break;
            case FAV_LIST_INDEX:
                // Favorites need a logged-in user with at least one baby; otherwise the matching
                // page opens and the favorites fragment is not shown.
                if (!UserInfoManager.getInstance().isLoggedIn()) {
                    showLoginPage();
                    return;
                }
                if (!UserInfoManager.getInstance().hasBabies()) {
                    showAddBabyPage();
                    return;
                }

                VideoFavListFragment videoFavListFragment = VideoFavListFragment.findOrCreateFragment(getChildFragmentManager());
                switchContent(videoFavListFragment, VideoFavListFragment.class.getCanonicalName());
                videoFavListFragment.onHiddenChanged(false);
                break;
            default:

                // Analytics use the raw title, including any first line.
                Map<String, String> map = new HashMap<>();
                map.put("Playlist_name", part.ttl);
                MobclickAgent.onEvent(AppContext.getContext(), "Playlist Click", map);

                String channel = part.channel;
                String channelTitle = "";
                // the favorite channel keeps an empty title; others drop the first line
                if (!"1000".equals(channel)) {
                    int indexOf = part.ttl.indexOf("\n");
                    if (indexOf != -1) {
                        channelTitle = part.ttl.substring(indexOf + 1);
                    } else {
                        channelTitle = part.ttl;
                    }
                }

                // Expandable channels drill into a secondary list inside this fragment instead of
                // changing the playing channel.
                if (part.extend) {
                    //加载二级频道列表切换channel
                    VideoSecondaryListFragment videoSecondaryChannelList =
                            VideoSecondaryListFragment.findOrCreateFragment(getChildFragmentManager());
                    // Channel id and stripped title must be set before switchContent so the child
                    // fragment has them when it is shown.
                    videoSecondaryChannelList.setChnId(channel);
                    videoSecondaryChannelList.setTtl(channelTitle);
                    switchContent(videoSecondaryChannelList, VideoSecondaryListFragment.class.getCanonicalName());
                    videoSecondaryChannelList.onHiddenChanged(false);
                } else {
                    if (!isAdded()) {
                        return;
                    }

                    Map<String, Object> mapAmp = new HashMap<>();
                    mapAmp.put("Name", channelTitle);
                    AnalyticsTracker.getInstance().trackEvent("Channel Select", mapAmp);

                    // Leaf channels close the picker: it is hidden in the activity's fragment
                    // manager with a slide to the top, and the state-loss variant avoids an
                    // exception if state was already saved.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                    transaction.hide(this);
                    transaction.commitAllowingStateLoss();

                    ((VideoActivity) getActivity()).onChangeChannel(
                            part.channel, "", part.ttl, 0, part.extend, false);
                    mListener.onChnItemClicked(new ChannelSelectInfo(part.channel, 0, 1, part.extend));
                }
        }

    }

    /**
     * First use adds the child to secondary_container with a back stack entry named by tag, so
     * Back pops it; later uses only show the existing instance.
     */
    private void switchContent(Fragment toFragment, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out);

        if (!toFragment.isAdded() && !toFragment.isHidden()) {
            // 先判断是否被add过
            ft.add(R.id.secondary_container, toFragment, tag);
            ft.addToBackStack(tag);
            ft.commitAllowingStateLoss();
        } else {
            ft.show(toFragment).commitAllowingStateLoss();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // IChannelActionListener.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the superclass supplies no animation but a resource id is given, it is loaded here
        // so this fragment can still be set as its listener.
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        if (!isAdded()) {
            return animation;
        }
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (animation != null) {
            animation.setAnimationListener(this);
        }

        return animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {


    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check covers the fragment being destroyed without onCreateView ever creating the
        // adapter.
        if (mVideoChannelAdapter != null) {
            mVideoChannelAdapter.onDestroy();
        }
    }

    /**
     * Opens baby onboarding with a right-to-left slide; it calls getActivity without an isAdded
     * check, so callers check first.
     */
    public void showAddBabyPage() {
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Shows the favorites login hint message before opening sign-in, only while the fragment is
     * added.
     */
    public void showLoginPage() {
        if (isAdded()) {
            SystemMsgService.showResource(R.string.fav_login_info);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    @Override
    protected int getCurrentRadioIndex() {
        int index = -1;
        try {
            String curChn = VideoPlayManager.getInstance().getCurrentVideo().channel;
            for (int i = 0; i < mData.size(); i++) {
                VideoChannelTemplate.DataPart dp = mData.get(i);
                if (dp.channel.equals(curChn)) {
                    index = i;
                    break;
                }
            }

        } catch (Exception e) {

        }
        return index;
    }

    /**
     * Generate RntPlay Data , Rnt play list and Fav Playlist
     */
    private void reGenerateData() {
        mData.clear();
        mData.add(RNT_PLAY_LIST_INDEX, generateRntPlayList());
        mData.add(FAV_LIST_INDEX, generateVideoFavList());
    }

    /**
     * Create Video Favorite Playlist
     */
    private VideoChannelTemplate.DataPart generateVideoFavList() {
        VideoChannelTemplate.DataPart videoFavDataPart = new VideoChannelTemplate.DataPart();
        videoFavDataPart.channel = "1000";
        videoFavDataPart.thmb = "2131230811";
        videoFavDataPart.ttl = AppContext.getContext().
                getString(R.string.video_fav_channel_name);
        return videoFavDataPart;
    }

    /**
     * Built-in recent plays entry with channel "-2", placed at RNT_PLAY_LIST_INDEX.
     */
    private VideoChannelTemplate.DataPart generateRntPlayList() {
        VideoChannelTemplate.DataPart videoFavDataPart = new VideoChannelTemplate.DataPart();
        videoFavDataPart.channel = "-2";
        videoFavDataPart.thmb = "2131230814";
        videoFavDataPart.ttl = AppContext.getContext().
                getString(R.string.video_rnt_channel_name);
        return videoFavDataPart;
    }

    /**
     * Re-enables the grid view.
     * Holds the fragment weakly so it is not leaked.
     */
    static class EnableGridViewRunnable implements Runnable {
        WeakReference<VideoChannelListFragment> fragmentRef;

        public EnableGridViewRunnable(VideoChannelListFragment videoChannelListFragment) {
            fragmentRef = new WeakReference<VideoChannelListFragment>(videoChannelListFragment);
        }

        @Override
        public void run() {
            // Returns silently if the fragment was garbage collected or its view has not been
            // created.
            if (fragmentRef.get() == null
                    || fragmentRef.get().mGridView == null) {
                return;
            }
            fragmentRef.get().mGridView.setEnabled(true);
        }
    }

}
