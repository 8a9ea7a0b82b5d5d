/*
 * Shows a grid of audio channels whose first three cells are fixed local entries (recent plays,
 * favourites, offline) built by reGenerateData, followed by any channel data passed in arguments
 * or through refreshList. Tapping a fixed cell opens the matching child list fragment in the
 * secondary container through switchContent, and favourites first needs a login and at least one
 * baby. Tapping any other cell logs an analytics event, hides this fragment in the activity's
 * fragment manager and hands the channel to the host as AudioActivity and as
 * IChannelActionListener. Showing or hiding this fragment pauses or resumes the host's playback. A
 * bus subscription reacts to a login event by prompting to add a baby when none exists.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.playback.AudioPlayManager;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.adapter.AudioChannelAdapter;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AudioChannelListFragment extends BaseSelectionNormalFragment {
    public static final String FRAGMENT_TAG = AudioChannelListFragment.class.getCanonicalName();
    private static final String TAG = AudioChannelListFragment.class.getSimpleName();
    /**
     * Message code posted to mHandler so the offline dialog dismisses itself one second after it
     * is shown.
     */
    private static final int DISMISS_DIALOG = 4096;
    /**
     * Grid positions of the three fixed entries; doChannelSelection switches on the tapped
     * position, so reGenerateData must insert the entries at exactly these indices.
     */
    private static final int RECENT_PLAY_LIST_INDEX = 0;
    private static final int FAV_LIST_INDEX = 1;
    private static final int OFFLINE_LIST_INDEX = 2;
    /**
     * Channel id the adapter marks as current; starts as "0" and is matched against each item's
     * channel in refreshUI(Bundle) at level 2.
     */
    private String mChannel;
    /**
     * Grid position scrolled to when refreshUI(Bundle) receives level 1.
     */
    private int mIndex;
    private View mBackBtn;
    private TextView mSearchBtn;
    private IChannelActionListener mListener;
    private GridView mGridView;
    /**
     * After every reGenerateData this holds the three fixed entries at indices 0 to 2, and any
     * server channels follow them.
     */
    private ArrayList<AudioChannelTemplate.DataPart> mData = new ArrayList<>();
    private Dialog mDialog;
    private int mLevel;

    /**
     * Returns the instance registered under FRAGMENT_TAG, or a new unattached one; a new instance
     * is only found on a later call if the caller adds it with that tag.
     */
    public static AudioChannelListFragment findOrCreateFragment(FragmentManager fm) {
        AudioChannelListFragment fragment = (AudioChannelListFragment)fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new AudioChannelListFragment();
        }
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventObserver();
        mChannel = "0";
        Bundle bundle = getArguments();
        reGenerateData();
        if (bundle != null) {
            mChannel = bundle.getString("channel");
            mIndex = bundle.getInt("index");
            ArrayList<AudioChannelTemplate.DataPart> channelData = bundle.getParcelableArrayList("channel_data");
            if (channelData != null) {
                mData.addAll(channelData);
            }
        }
        // The body reads isHidden() rather than this argument, so while the fragment is not hidden
        // this call pauses the host's playback.
        onHiddenChanged(false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (getActivity() instanceof AudioActivity) {
            AudioActivity audioActivity = (AudioActivity) getActivity();

            if (isHidden()) {
                audioActivity.resumePlay();
            } else {
                audioActivity.pausePlay();
            }
        }
    }

    @SuppressWarnings("Unchecked")
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onLoginEvent((SourceEvent) o);
            }

            public void onLoginEvent(SourceEvent loginEvent) {
                switch (loginEvent.eventType) {
                    case 4097:
                        onLoginSucceed();
                        break;
                    default:
                        break;
                }

            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onEventError((Throwable)o);
            }

            public void onEventError(Throwable throwable) {

            }
        }) );

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IChannelActionListener, otherwise this cast throws
        // ClassCastException during attach.
        mListener = (IChannelActionListener) activity;
    }


    /**
     * Rebuilds the fixed entries and appends the new channels; with null only the three fixed
     * cells remain. Needs mAdapter, which initUI creates when the view is built.
     */
    public void refreshList(ArrayList<AudioChannelTemplate.DataPart> channelData) {
        reGenerateData();
        if (channelData != null) {
            mData.addAll(channelData);
        }
        ((AudioChannelAdapter)mAdapter).updateData(mData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The fields are stored even when the fragment is not added, so a later onCreateView picks
     * them up. Level 1 scrolls to mIndex; level 2 opens the first item whose channel equals
     * mChannel, e.g. "1000" matches the favourites entry at index 1 and opens favourites; other
     * levels only refresh the highlight.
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
                    for (int index = 0; index < mAdapter.getCount(); index++) {
                        AudioChannelTemplate.DataPart channel = (AudioChannelTemplate.DataPart) ((AudioChannelAdapter) mAdapter)
                                .getItem(index);
                        if (channel != null && channel.channel != null && channel.channel.equals(mChannel)) {
                            doChannelSelection(index);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getCurrentRadioIndex() {
        try {
            if (mData == null) {
                return 0;
            }
            String currentRadioName = AudioPlayManager.getInstance().getCurrentChannelName();
            for (int i = 0; i < mData.size(); ++i) {
                AudioChannelTemplate.DataPart dataPart = mData.get(i);
                if (dataPart.ttl.equals(currentRadioName)) {
                    return i;
                }
            }
        } catch (Exception e) {
            //do nothing
        }
        return -1;
    }

    /**
     * Only DISMISS_DIALOG is handled; it dismisses the dialog if it is still on screen.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DISMISS_DIALOG:
                    if(mDialog != null && mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Reuses one Dialog, dismissing a visible one before giving it new content. Width is three
     * fifths of the screen, e.g. 1080 px gives 648 px. The dialog cannot be cancelled by the user,
     * so the delayed DISMISS_DIALOG message is what closes it, and it is posted even when show
     * throws.
     */
    private void showOfflineAlertDialog(){
        Activity activity = getActivity();

        if(mDialog == null){
            mDialog = new Dialog(activity, R.style.FullScreenDialog);
        }else if(mDialog.isShowing()){
            mDialog.dismiss();
        }
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();

        // With attachToRoot true, inflate returns the new LinearLayout holding the layout, and
        // that wrapper becomes the dialog content.
        View view = LayoutInflater.from(activity).inflate(R.layout.no_offline_res_layout,new LinearLayout(activity),true);
        mDialog.setContentView(view);
        int width = SystemUtils.getScreenWidth()*3/5;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setLayout(width, height);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        try {
            mDialog.show();
        }catch (Exception e){
        }
        Message msg = mHandler.obtainMessage(DISMISS_DIALOG);
        mHandler.sendMessageDelayed(msg,1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root element are not
        // applied.
        View content = inflater.inflate(R.layout.fragment_audio_channel, null);
        content.setBackgroundColor(getResources().getColor(R.color.listen_color_darker));
        // initUI must run first because it creates mGridView and mAdapter, which setListener and
        // refreshUI use.
        initUI(content);
        setListener();
        refreshUI();
        return content;
    }

    private void setListener(){
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handles the selection first, then moves the adapter's highlight to the tapped
                // cell.
                doChannelSelection(position);
                mAdapter.setSelectionPos(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused only while the grid flings and resumes on idle or touch
                // scrolling.
                if(scrollState == SCROLL_STATE_FLING){
                    ImageLoader.getInstance().pause();
                }else{
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void refreshUI() {
        ((AudioChannelAdapter)mAdapter).updateElement(mChannel);
        mAdapter.notifyDataSetChanged();
    }

    private void initUI(View parent) {
        mSearchBtn = (TextView) parent.findViewById(R.id.search_btn);
        mSearchBtn.setText(R.string.audio_search_hint);
        // ClickManager delivers each click to the action below as a Void item.
        ClickManager.bindClickAction(mSearchBtn, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onSearchClicked((Void) o);
            }

            public void onSearchClicked(Void aVoid) {
                if (isAdded()) {
                    String searchKeyword = ((AudioActivity) getActivity()).getSearchKeyWord();
                    int searchFirstPos = ((AudioActivity) getActivity()).getSearchFirstPos();
                    ArrayList<? extends AbstractResData> searchResult = ((AudioActivity) getActivity()).getLstSearchResult();
                    Intent intent = SearchActivity.makeAudioSearchIntent(getActivity(), new SearchModel(searchKeyword,
                            searchFirstPos, searchResult));
                    // Started through the activity, so the result for request code 4097 goes to
                    // the activity, not to this fragment.
                    getActivity().startActivityForResult(intent, 4097);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.no_anim);
                }
            }
        });
        mBackBtn = (View) parent.findViewById(R.id.action_cancel);
        mBackBtn.setOnClickListener(mOnClickListener);
        mGridView = (GridView) parent.findViewById(R.id.channel_grid);
        // The adapter gets the current mChannel and the mData that onCreate has already filled.
        mAdapter = new AudioChannelAdapter(getActivity(), mChannel);
        mGridView.setAdapter(mAdapter);
        ((AudioChannelAdapter)mAdapter).updateData(mData);
        mAdapter.notifyDataSetChanged();
    }

    private void doChannelSelection(int position) {
        // The item is read before the switch because only the default branch uses it, for its ttl
        // and channel.
        AudioChannelTemplate.DataPart channelItem = (AudioChannelTemplate.DataPart) mAdapter.getItem(position);
        if (isAdded()) {
            switch (position) {
                case RECENT_PLAY_LIST_INDEX: {
                    AudioRntPListFragment audioRntPListFragment = AudioRntPListFragment.findOrCreateFragment(getChildFragmentManager());
                    Bundle bundle = new Bundle();
                    // A child that is neither added nor hidden is new and takes the bundle as its
                    // arguments; an existing one gets refreshUI with the same empty bundle.
                    if (!audioRntPListFragment.isAdded() && !audioRntPListFragment.isHidden()) {
                        audioRntPListFragment.setArguments(bundle);
                    } else {
                        audioRntPListFragment.refreshUI(bundle);
                    }
                    switchContent(audioRntPListFragment, AudioRntPListFragment.class.getCanonicalName());
                    // Called directly so the child runs its visible-state handling straight after
                    // the transaction is queued.
                    audioRntPListFragment.onHiddenChanged(false);
                }
                break;
                case FAV_LIST_INDEX: {
                    // A user who is not signed in is sent to sign-in, and a signed-in user without
                    // babies is sent to onboarding; either way break leaves the case without
                    // opening the favourites list.
                    if (!UserInfoManager.getInstance().isLoggedIn()) {
                        showLoginPage();
                        break;
                    }

                    if (!UserInfoManager.getInstance().hasBabies()) {
                        showAddBabyPage();
                        break;
                    }

                    AudioFavListFragment audioFavListFragment = AudioFavListFragment.findOrCreateFragment(getChildFragmentManager());
                    Bundle bundle = new Bundle();
                    if (!audioFavListFragment.isAdded() && !audioFavListFragment.isHidden()) {
                        audioFavListFragment.setArguments(bundle);
                    } else {
                        audioFavListFragment.refreshUI(bundle);
                    }
                    switchContent(audioFavListFragment, AudioFavListFragment.class.getCanonicalName());
                    audioFavListFragment.onHiddenChanged(false);
                }
                break;
                case OFFLINE_LIST_INDEX: {
                    OffLineListFragment offLineListFragment = OffLineListFragment.findOrCreateFragment(getChildFragmentManager());
                    Bundle bundle = new Bundle();
                    if (!offLineListFragment.isAdded() && !offLineListFragment.isHidden()) {
                        offLineListFragment.setArguments(bundle);
                    } else {
                        offLineListFragment.refreshUI(bundle);
                    }
                    switchContent(offLineListFragment, OffLineListFragment.class.getCanonicalName());
                    offLineListFragment.onHiddenChanged(false);
                }
                break;
                // Every position past the fixed entries is a real channel: it logs "Station
                // Select" with the ttl as "Name", then hides this fragment.
                default:
                    if (isAdded()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Name", channelItem.ttl);
                        AnalyticsTracker.getInstance().trackEvent("Station Select", map);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                        transaction.hide(AudioChannelListFragment.this);
                        // commitAllowingStateLoss allows the hide after the activity has saved
                        // state, at the cost that the change can be lost if the activity is
                        // restored.
                        transaction.commitAllowingStateLoss();
                        ((AudioActivity) getActivity()).onChangeChannel(channelItem.channel, "", channelItem.ttl, 0, false);
                        mListener.onChnItemClicked(new ChannelSelectInfo(channelItem.channel, 0,
                                1, false));
                    }
                    break;
            }
        }
    }

    // shows the given child list fragment, adding it to the back stack the first time
    private void switchContent(Fragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out);
        // Same "new child" test as in doChannelSelection: a new child is added to the back stack
        // under its tag so Back removes it, while an existing one is only shown again.
        if (!fragment.isAdded() && !fragment.isHidden()) {
            transaction.add(R.id.secondary_container, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Only the cancel button is handled; it asks the host AudioActivity to go back, passing true.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_cancel:
                    if (isAdded()) {
                        ((AudioActivity) getActivity()).onBackPressed(true);
                    }
                    break;
            }
        }
    };

    private void reGenerateData() {
        // Clearing first keeps the fixed entries from piling up when refreshList runs more than
        // once.
        mData.clear();
        //每次刷新都需要重新加入
        mData.add(RECENT_PLAY_LIST_INDEX, generateRntPlayList());
        mData.add(FAV_LIST_INDEX, generateAudioFavList());
        mData.add(OFFLINE_LIST_INDEX, generateOfflineList());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the recent-plays cell with channel "-2" and a localized title; thmb is set to a fixed
     * numeric string.
     */
    private AudioChannelTemplate.DataPart generateRntPlayList() {
        AudioChannelTemplate.DataPart audioFavDataPart = new AudioChannelTemplate.DataPart();
        audioFavDataPart.channel = "-2";
        audioFavDataPart.thmb = "2131230814";
        audioFavDataPart.ttl = AppContext.getContext().getString(R.string.audio_rnt_channel_name);
        return audioFavDataPart;
    }

    /**
     * Builds the favourites cell with channel "1000", which refreshUI(Bundle) at level 2 can match
     * to open favourites.
     */
    private AudioChannelTemplate.DataPart generateAudioFavList() {
        AudioChannelTemplate.DataPart audioFavDataPart = new AudioChannelTemplate.DataPart();
        audioFavDataPart.channel = "1000";
        audioFavDataPart.thmb = "2131230811";
        audioFavDataPart.ttl = AppContext.getContext().getString(R.string.audio_fav_channel_name);
        return audioFavDataPart;
    }

    /**
     * Builds the offline cell with channel "-1"; like the other two cells, its grid position
     * decides its behaviour, not this id.
     */
    private AudioChannelTemplate.DataPart generateOfflineList(){
        AudioChannelTemplate.DataPart offlineDataPart = new AudioChannelTemplate.DataPart();
        offlineDataPart.channel = "-1";
        offlineDataPart.thmb = "2131230812";
        offlineDataPart.ttl = AppContext.getContext().getString(R.string.audio_offline_channel_name);
        return offlineDataPart;
    }

    /**
     * Runs for bus event 4097; a signed-in user without babies is sent straight to the add-baby
     * onboarding.
     */
    public void onLoginSucceed() {
        if (!UserInfoManager.getInstance().hasBabies()) {
            showAddBabyPage();
        }
    }

    /**
     * The message is shown even when the fragment is detached; the sign-in screen opens only while
     * the fragment is added.
     */
    public void showLoginPage() {
        SystemMsgService.showResource(R.string.fav_login_info);
        if (isAdded()) {
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    /**
     * Has no isAdded check, so it needs an attached activity: getActivity supplies the intent
     * context and the transition.
     */
    public void showAddBabyPage() {
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

}
