/*
 * Shows the videos of one channel as a list inside the video screen and starts playback of a
 * tapped row. The caller sets the channel id and title, initUI builds the views, and the video
 * list is fetched only when the fragment's transition animation ends. A successful response
 * replaces originList and gives a copy to the adapter, while a failure shows the empty view. A tap
 * hands originList to VideoPlayManager and tells both the IChannelActionListener host and the
 * VideoActivity host to switch channel. getCurrentRadioIndex maps the playing video back to its
 * row in the copied list.
 */
package com.alvetro.niuwa.module.video.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.logic.playback.VideoPlayManager;
import com.alvetro.niuwa.module.audio.fragment.BaseSelectionNormalFragment;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.video.adapter.VideoSecondaryListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class VideoSecondaryListFragment extends BaseSelectionNormalFragment {

    private static final String TAG = VideoSecondaryListFragment.class.getSimpleName();
    /**
     * Tag under which findOrCreateFragment looks for an existing instance in the FragmentManager.
     */
    private static final String FRAGMENT_TAG = VideoSecondaryListFragment.class.getCanonicalName();

    private TextView mChnTitle;

    private IChannelActionListener mListener;

    /**
     * Reuses the fragment already registered under FRAGMENT_TAG, otherwise returns a new
     * unattached instance; setChnId and setTtl must be called before its view is created, because
     * initUI shows ttl and the fetch uses chnId.
     */
    public static VideoSecondaryListFragment findOrCreateFragment(FragmentManager fm) {
        VideoSecondaryListFragment fragment = (VideoSecondaryListFragment)fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new VideoSecondaryListFragment();
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IChannelActionListener, or this cast throws
        // ClassCastException during attach.
        mListener = (IChannelActionListener)activity;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The close button and the title both act as back navigation; the isAdded check
                // avoids using a null activity after detach.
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

    private void dismissProgressDialog() {
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
    }

    /**
     * Starts empty and is replaced wholesale by each successful response; this is the list handed
     * to VideoPlayManager on a tap.
     */
    private ArrayList<SingleVideoData> originList = new ArrayList<>();
    /**
     * Copy of originList that backs the adapter and is searched by getCurrentRadioIndex; null
     * until the first successful load.
     */
    private ArrayList<SingleVideoData> mCopyList;
    private View emptyView;
    private String chnId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_audio_fav_list_layout, null);

        content.setBackgroundColor(getResources().getColor(R.color.watch_color_darker));

        initUI(content);

        return content;
    }

    // Intentionally ignored; the list refreshes through manualOnHiddenChanged() once data is loaded.
    @Override
    public void onHiddenChanged(boolean hidden) {

    }


    /**
     * Runs the base class's handling for a visible fragment after new data arrives, because the
     * empty onHiddenChanged override keeps system calls from reaching it.
     */
    public void manualOnHiddenChanged() {
        super.onHiddenChanged(false);
    }

    private void initUI(View parent) {

        parent.findViewById(R.id.channel_title).setOnClickListener(mOnClickListener);
        mChnTitle = (TextView)parent.findViewById(R.id.channel_title);
        // ttl must already be set here; the title is set again when the load starts.
        mChnTitle.setText(ttl);

        parent.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);

        mListView = (ListView)parent.findViewById(R.id.list_container);

        emptyView = parent.findViewById(R.id.empty);
        ((TextView)emptyView.findViewById(R.id.empty_text)).setText("加载失败");
        // Hidden until a load fails.
        emptyView.setVisibility(View.GONE);

        // Created empty; rows appear only after handleVideoData passes it a list.
        mAdapter = new VideoSecondaryListAdapter(getActivity());


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hold image loading while the list is flinging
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
        mListView.setAdapter(mAdapter);

        // Looked up once per view creation; the load later shows this dialog and
        // dismissProgressDialog hides it.
        progressDlg = ProgressDialogFragment.getInstance(getFragmentManager());
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Taps are ignored after detach, because the body needs getActivity().
            if (isAdded()) {
                ((VideoSecondaryListAdapter)mAdapter).getItem(position);

                Map<String, Object> mapAmp = new HashMap<String, Object>();
                mapAmp.put("Name", ttl);
                AnalyticsTracker.getInstance().trackEvent("Channel Select", mapAmp);

                // Playback gets the original list while the adapter shows the copy; the copy keeps
                // the same order, so the tapped position indexes both.
                VideoPlayManager.getInstance().setChannelData(chnId, originList);

                // The listener hears of the tap first, then the host switches channel; the host
                // must be a VideoActivity or that cast throws.
                if (mListener != null) {
                    mListener.onChnItemClicked(new ChannelSelectInfo(chnId, position,
                            2, false));
                }

                ((VideoActivity)getActivity()).onChangeChannel(chnId, null, ttl, position,
                        false, false);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();

        // Redraws the existing rows on return; mAdapter stays null only if the view was never
        // created.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    private ProgressDialogFragment progressDlg;

    public void setChnId(String chnId) {
        this.chnId = chnId;
    }

    private String ttl;
    public void setTtl(String t) {
        this.ttl = t;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        // When the base returns no animation, nextAnim is loaded here so a listener can be
        // attached; the fetch runs only from that listener, so a transition with no animation
        // fetches nothing.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (isAdded()) {
            if ((anim == null) && (nextAnim != 0)) {
                anim = AnimationUtils.loadAnimation(getActivity(),
                        nextAnim);
            }
            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    // Load the channel's videos once the transition has finished
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        String bid = UserInfoManager.getInstance().getChosenBabyId();

                        if (TextUtils.isEmpty(bid)) {
                            // With no chosen baby id, "0" is sent so that the request still goes
                            // out.
                            bid = "0";
                        }

                        // If the fragment is hidden by the time the transition ends, the fetch is
                        // skipped.
                        if (!isHidden()) {
                            if (mChnTitle != null) {
                                mChnTitle.setText(ttl);
                            }

                            if (!TextUtils.isEmpty(bid)) {

                                // The request runs on the io scheduler and results are delivered
                                // on the main thread, so the callbacks can update views; the
                                // subscription is kept in the base class's getSubscriptions().
                                getSubscriptions().add(ApiClient.getInstance().apiService()
                                        .fetchVideoList(bid, chnId)
                                        .subscribeOn(Schedulers.io())
                                        .unsubscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<VideoDataSetsTemplate>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                dismissProgressDialog();
                                                emptyView.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onNext(VideoDataSetsTemplate videoDataSetsTemplate) {
                                                handleVideoData(videoDataSetsTemplate);
                                            }

                                            public void handleVideoData(final VideoDataSetsTemplate videoDataSetsTemplate) {
                                                // A null body or a nonzero code leaves the list
                                                // unchanged and fails as onError does.
                                                if (videoDataSetsTemplate != null
                                                        && videoDataSetsTemplate.code == 0) {
                                                    // originList now refers to the response's own list
                                                    // object.
                                                    originList = videoDataSetsTemplate.data;
                                                    mCopyList = new ArrayList<SingleVideoData>();
                                                    // Collections.copy needs a destination at least as
                                                    // large as the source, so the copy is first padded
                                                    // with nulls: with 5 videos, 5 null slots are added,
                                                    // then overwritten in order; the elements are
                                                    // shared, not cloned.
                                                    Collections.addAll(mCopyList, new SingleVideoData[originList.size()]);
                                                    Collections.copy(mCopyList, originList);

                                                    ((VideoSecondaryListAdapter) mAdapter).updateDateSet(mCopyList);
                                                    mAdapter.notifyDataSetChanged();
                                                    manualOnHiddenChanged();

                                                    dismissProgressDialog();
                                                } else {
                                                    dismissProgressDialog();
                                                    emptyView.setVisibility(View.VISIBLE);
                                                }

                                            }
                                        }));

                                // The dialog is shown right after subscribing, when it is not yet
                                // added or not hidden; since results are posted to the main
                                // thread, they are handled only after this runs.
                                if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                                    progressDlg.showDialog(getFragmentManager());
                                }
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        return anim;
    }

    /**
     * Finds the row whose _id matches the playing video, or -1 when none matches; any exception,
     * such as mCopyList being null before the first load or no current video, also yields -1.
     */
    @Override
    protected int getCurrentRadioIndex() {
        try {
            String id = VideoPlayManager.getInstance().getCurrentVideo()._id;
            for (int i = 0; i < mCopyList.size(); i++) {
                SingleVideoData singleVideoData = mCopyList.get(i);
                if (singleVideoData._id.equals(id)) {
                    return i;
                }
            }
        } catch (Exception e) {
        }

        return -1;
    }
}
