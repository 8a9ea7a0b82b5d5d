/*
 * Shows a grid of flash-card channels under a title bar with a back button, hosted by a
 * FlashCardActivity that implements IChannelActionListener. Channel entries come from the fragment
 * arguments in onCreate or from refreshList, and refreshUI pushes them into a
 * FlashCardChannelAdapter. Tapping a cell, or a level 2 refreshUI(Bundle) whose channel matches an
 * entry, runs doChannelSelection. That method logs an analytics event, passes the channel to a
 * nested FlashCardChannelFragment from the child FragmentManager, notifies the listener and tells
 * the activity to change channel.
 */
package com.alvetro.niuwa.module.flashcard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.FlashCardChannelData;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.flashcard.adapter.FlashCardChannelAdapter;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlashCardChannelFragment extends Fragment {
    private static final String TAG = FlashCardChannelFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = FlashCardChannelFragment.class.getCanonicalName();
    private TextView mChannelTitleTv;
    private GridView mGridView;
    private FlashCardChannelAdapter mAdapter;
    private ArrayList<FlashCardChannelData.DataPart> mFlashCardChnData = new ArrayList<FlashCardChannelData.DataPart>();
    private View mBackBtn;
    private IChannelActionListener mListener;
    private String mChannel;
    private String mChannelTitle;
    private int mLevel;
    private int mIndex;

    /**
     * Returns the instance registered under FRAGMENT_TAG in the given manager, or a new unattached
     * one that the caller must set up and add.
     */
    public static FlashCardChannelFragment findOrCreateFragment(FragmentManager manager) {
        FlashCardChannelFragment fragment = (FlashCardChannelFragment) manager
                .findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new FlashCardChannelFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default "0" is replaced by the argument value whenever arguments exist, so an absent
        // "channel" key leaves it null.
        mChannel = "0";
        Bundle bundle = getArguments();
        if(bundle != null) {
            mChannel = bundle.getString("channel");
            mChannelTitle = bundle.getString("title");
            // A missing data list leaves the grid empty until refreshList supplies entries and the
            // UI is refreshed.
            ArrayList<FlashCardChannelData.DataPart> lists = bundle.getParcelableArrayList("data");
            if(lists != null) {
                mFlashCardChnData.addAll(lists);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_flashcard_channel, null);
        content.setBackgroundColor(getResources().getColor(R.color.flashcard_color_darker));
        // initUI must run first, because refreshUI writes to the title view and adapter that
        // initUI creates.
        initUI(content);
        refreshUI();
        return content;
    }

    /**
     * Stores the new channel, title, index and level, but touches the view only while the fragment
     * is added.
     */
    public void refreshUI(Bundle bundle) {
        if(bundle != null) {
            mChannel = bundle.getString("channel");
            mChannelTitle = bundle.getString("title");
            mIndex = bundle.getInt("index");
            mLevel = bundle.getInt("LEVEL");
            if(isAdded()) {
                refreshUI();
                // Level 1 scrolls the grid to the index; level 2 selects the first entry whose
                // channel equals the new one, as if it were tapped, and selects nothing if none
                // matches. A bundle without LEVEL reads 0 and only refreshes.
                if(mLevel == 1) {
                    mGridView.setSelection(mIndex);
                }else if(mLevel == 2) {
                    for(int i = 0; i < mAdapter.getCount(); ++i) {
                        FlashCardChannelData.DataPart item = (FlashCardChannelData.DataPart)mAdapter.getItem(i);
                        if(item != null && item.channel != null && item.channel.equals(mChannel)) {
                            doChannelSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void refreshUI() {
        // A null or empty title falls back to the flash_card_category string.
        mChannelTitleTv.setText(TextUtils.isEmpty(mChannelTitle) ? getActivity().getString(R.string.flash_card_category) : mChannelTitle );
        // The adapter copies the list, so entries appended later by refreshList show only after
        // another refresh.
        mAdapter.updateData(mFlashCardChnData);
        mAdapter.notifyDataSetChanged();
    }

    private void initUI(View parent) {
        mBackBtn = parent.findViewById(R.id.action_cancel);
        mBackBtn.setOnClickListener(mOnClickListener);
        mChannelTitleTv = (TextView)parent.findViewById(R.id.channel_title);
        mGridView = (GridView)parent.findViewById(R.id.channel_grid);
        mAdapter = new FlashCardChannelAdapter(getActivity(), mChannel);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // doChannelSelection acts only while the fragment is added, but the highlight
                // moves either way.
                doChannelSelection(position);
                mAdapter.setSelectPos(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 2 is AbsListView.SCROLL_STATE_FLING, so image loading pauses during a fling and
                // resumes on any other scroll state.
                if (scrollState == 2) {
                    ImageLoader.getInstance().pause();
                } else
                    ImageLoader.getInstance().resume();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        mGridView.setAdapter(mAdapter);
    }

    private void doChannelSelection(int pos) {
        // ArrayList.get throws for a position outside the list, so pos must index the adapter's
        // current contents.
        FlashCardChannelData.DataPart channelItem = (FlashCardChannelData.DataPart)mAdapter.getItem(pos);
        if(isAdded()) {
            String title = channelItem.ttl;
            Map<String, Object> params = new HashMap<>();
            params.put("Name", title);
            AnalyticsTracker.getInstance().trackEvent("Vocab List Select", params);
            String channel = channelItem.channel;
            // The nested fragment lives in this fragment's child manager; a fresh instance gets
            // the bundle as its arguments, while one already added or hidden is refreshed in
            // place.
            FlashCardChannelFragment fragment = findOrCreateFragment(getChildFragmentManager());
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("channel", channel);
            if(!fragment.isAdded() && !fragment.isHidden()) {
                fragment.setArguments(bundle);
            }else {
                fragment.refreshUI(bundle);
            }
            // The listener stays null until onAttach runs; the cast below requires the host to be
            // a FlashCardActivity or it throws ClassCastException.
            if (mListener != null) {
                mListener.onChnItemClicked(new ChannelSelectInfo(channel, 0, 1, false));
            }
            ((FlashCardActivity)getActivity()).onChangeChannel(channel, "", title, pos, false);
        }
    }

    /**
     * Appends without clearing, so passing the same list twice duplicates its entries; nothing
     * shows until refreshUI runs again.
     */
    public void refreshList(ArrayList<FlashCardChannelData.DataPart> lists) {
        if(lists != null) {
            mFlashCardChnData.addAll(lists);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_cancel: {
                    // getActivity can return null once the fragment is detached, so the host is
                    // reached only while the fragment is added.
                    if(isAdded()) {
                        FlashCardActivity activity = (FlashCardActivity)getActivity();
                        activity.onBackPressed(true);
                    }
                    break;
                }
            }

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host context that does not implement IChannelActionListener makes this cast throw
        // ClassCastException during attach.
        mListener = (IChannelActionListener) context;
    }
}
