/*
 * Asks the app's live-data manager for the story and shows a loading overlay until it arrives.
 * onLiveDataReady then builds the single ReadingExperienceManager, which PagingFragment reaches
 * through this activity as its provider. Saved state is held in a field until that point, because
 * the manager can only be built once the story is loaded. courseFinish and exitWithShare stop
 * playback, and onDestroy unregisters the listener and lets the manager clean up.
 */
package com.alvetro.niuwa.module.story;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LoadStoryOperation;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.fragments.StoryCompleteShareFragment;
import com.alvetro.niuwa.services.SystemMsgService;

/**
 * The picture-book reader. It loads the story named by the ticket's resource id, then hands it to
 * a ReadingExperienceManager and shows the pages in a PagingFragment.
 */
public class StoryActivity extends StoryBaseActivity implements
        ReadingExperienceManager.ReadingExperienceManagerProvider,
        LiveDataListener<LoadStoryOperation, StoryResponse>, View.OnClickListener {

    /**
     * Share type of a finished book (ShareUrls builds its story preview link).
     */
    private static final int SHARE_TYPE_STORY = 8;
    /**
     * Key under which the framework saves its fragments. The pager is rebuilt once the story has
     * loaded again, so a saved one is dropped.
     */
    private static final String FRAMEWORK_FRAGMENTS_KEY = "android:fragments";

    private ReadingExperienceManager mReadingExperienceManager;
    private StoryResponse mStory;
    private Bundle mSavedInstanceState;
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are removed before super.onCreate; otherwise a restored PagingFragment
        // could ask for the manager before the story has loaded.
        if (savedInstanceState != null) {
            savedInstanceState.remove(FRAMEWORK_FRAGMENTS_KEY);
        }
        super.onCreate(savedInstanceState);
        // Kept for the ReadingExperienceManager, which is created later in onLiveDataReady, so the
        // reader can resume from its saved state.
        mSavedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_story);
        mRootView = findViewById(android.R.id.content);
        findViewById(R.id.back_icon).setOnClickListener(this);

        RelativeLayout loadingOverlay = (RelativeLayout) findViewById(R.id.loading_overlay);
        ((TextView) loadingOverlay.findViewById(R.id.loading_text)).setText(R.string.loading_story);
        loadingOverlay.setVisibility(View.VISIBLE);

        // The story arrives in onLiveDataReady or onLiveDataFailed; this listener is unregistered
        // in onDestroy.
        getMyApplication().getLiveDataManager().registerForLiveData(LoadStoryOperation.class,
                LoadStoryOperation.makeParams(getResourceId()), this);
    }

    @Override
    public void onLiveDataReady(LoadStoryOperation operation, StoryResponse story) {
        // A finishing screen or a repeated delivery is ignored, so only one manager and one
        // PagingFragment are ever created.
        if (isFinishing() || mReadingExperienceManager != null) {
            return;
        }
        mStory = story;
        findViewById(R.id.loading_overlay).setVisibility(View.GONE);
        // The manager must exist before PagingFragment is added, because the fragment gets it
        // through getReadingExperienceManager.
        mReadingExperienceManager = new ReadingExperienceManager(this, story, mRootView, mSavedInstanceState);
        // commitAllowingStateLoss because the data can arrive after the activity's state has been
        // saved.
        getFragmentManager().beginTransaction()
                .add(R.id.container, new PagingFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onLiveDataFailed(LoadStoryOperation operation, Exception e) {
        // Shows the network message and leaves the reader unless the screen is already closing.
        if (!isFinishing()) {
            SystemMsgService.showResource(R.string.network_error_tips);
            finish();
        }
    }

    @Override
    public ReadingExperienceManager getReadingExperienceManager() {
        return mReadingExperienceManager;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_icon) {
            onBackPressed();
        }
    }

    /**
     * The course task of this story was reported finished; the reader falls silent while the
     * finish dialog shows.
     */
    public void courseFinish() {
        if (mReadingExperienceManager != null) {
            mReadingExperienceManager.stopPlayback();
        }
    }

    /**
     * Offers to share the finished book and leaves the reader when the offer closes.
     */
    public void exitWithShare() {
        // With no story loaded there is nothing to share, so the reader just closes.
        if (mStory == null) {
            finish();
            return;
        }
        if (mReadingExperienceManager != null) {
            mReadingExperienceManager.stopPlayback();
        }
        StoryCompleteShareFragment fragment = StoryCompleteShareFragment.findOrCreateFragment(getSupportFragmentManager());
        // The share data comes from the loaded story; the empty string and null are passed as they
        // stand.
        fragment.setData(mStory.data.getCoverThumbUrl(), mStory.data.getTitle(), "", mStory.data.get_id(),
                SHARE_TYPE_STORY, mStory.data.getReadingLevel(), null);
        fragment.setOnDismissListener(new StoryCompleteShareFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        fragment.show(getSupportFragmentManager());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager adds its own state to outState, and that state returns through
        // mSavedInstanceState on recreation.
        if (mReadingExperienceManager != null) {
            mReadingExperienceManager.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no late story delivery reaches a destroyed activity; after
        // that the manager, if one was built, is told to exit.
        getMyApplication().getLiveDataManager().unregisterForLiveData(this);
        if (mReadingExperienceManager != null) {
            mReadingExperienceManager.onExit();
        }
        super.onDestroy();
    }
}
