/*
 * Runs the reading session for one story. It flattens the story into a book list (cover, story
 * pages, closing page), tracks the current page, and starts or holds each page's audio as the
 * reader turns to it. The audio manager and the preloader call back into it: preload callbacks
 * hide the loading overlay and start audio that was waiting. Playback completion advances the
 * attached Pager in auto-play mode. Mode, pause flag, position and progress go into a Bundle, so a
 * recreated activity resumes without resending open events. Calls that reach the Pager are skipped
 * until setPager supplies one.
 */
package com.alvetro.niuwa.module.story.data;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.module.story.StoryBaseActivity;
import com.alvetro.niuwa.module.story.data.internal.Page;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.PostStoryPage;
import com.alvetro.niuwa.module.story.data.json.Cover;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.data.telemetry.ReadEvent;
import com.alvetro.niuwa.module.story.helpers.FlavorHelper;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadingExperienceManager implements StoryAudioManager.StoryAudioPlaybackListener, StoryPreloader.StoryPreloaderListener {


    private static final String TAG = "REM";

    /**
     * Delay passed to the audio manager when a page turn starts audio; manual play and
     * preload-triggered play pass 0.
     */
    private static final int                        PAGE_TURN_AUDIO_DELAY_MILLIS = 500;
    /**
     * Loading ends once more than this many artwork items have loaded, or once all of them have
     * loaded if the story has fewer.
     */
    private static final int                        PRELOAD_ARTWORK_COUNT        = 4;
    /**
     * Bundle keys. This flag marks a bundle written by onSaveInstanceState, and the constructor
     * reads the other keys only when it is true.
     */
    private static final String                     STATE_IS_PRESENT             = "rem_state_is_present";
    private static final String                     STATE_PAUSED                 = "paused";
    private static final String                     STATE_PSP_PROMO_SHOWN        = "psp_promo_shown";
    private static final String                     STATE_POSITION               = "position";
    private static final String                     STATE_PROGRESS               = "progress";
    private static final String                     STATE_READING_MODE           = "reading_mode";
    private static final String                     STATE_READING_MODE_CHOSEN    = "reading_mode_chosen";
    private static final String                     STATE_CURRENT_PAGE_NUMBER    = "current_page_number";
    public static        boolean                    PSP_PROMO_ENABLED            = true;
    /**
     * Index 0 is the cover, indices 1..n are the story pages in order, and the last index is the
     * PostStoryPage; mCurrentPageNumber indexes into this list.
     */
    private final        ArrayList<Page>            mBook                        = new ArrayList<>();
    private final        StoryBaseActivity          mActivity;
    private final        MyApplication              mApplication;
    private final        StoryResponse              mStory;
    private final        StoryAudioManager          mStoryAudioManager;
    private final        StoryPreloader             mStoryPreloader;
    private ReadingModeButtonListener mReadingModeButtonListener = new ReadingModeButtonListener();
    private View                      mToolbar;
    private int                       mToolbarHeight;
    private boolean                   mToolbarVisible            = true;
    @Nullable
    private ImageButton               mAdditionalFavoriteButton;
    /**
     * Stays true until onPreloadArtwork reports enough successful artwork; a failed preload leaves
     * it true.
     */
    private boolean                   mPreloadingArtwork         = true;
    /**
     * Page whose audio was not ready when playback was asked for; onPreloadAudio matches it by
     * identity and then starts playback.
     */
    private PlayablePage              mWaitingToPlayAudioForPage;
    private View                      mTopBarOverLay;
    private RelativeLayout            mLoadingOverlay;
    private TextView                  mLoadingText;
    @Nullable
    private Pager                     mPager;
    /**
     * Set when the user pauses through the audio control; while true, page turns do not start
     * audio.
     */
    private boolean                   mPaused                    = false;
    private boolean                   mPSPPromoShown             = false;
    private ImageView                 mReadingModeIv;

    public ReadingMode getReadingMode() {
        return mReadingMode;
    }

    public void setReadingMode(ReadingMode readingMode) {
        mReadingMode = readingMode;
    }

    private ReadingMode mReadingMode        = ReadingMode.AUTO_PLAY;
    private boolean     mReadingModeChosen  = false;
    /**
     * 1-based index of the last story page shown, counted among story pages only; the cover and
     * closing page leave it unchanged.
     */
    private int         mPosition           = 0;
    /**
     * Highest position reached, so midpoint and finish analytics fire only when it is first
     * passed.
     */
    private int         mProgress           = 0;
    /**
     * Index into mBook, and the source of getCurrentPage.
     */
    private int         mCurrentPageNumber  = 0;

    /**
     * Steps run in order: buildBook fills mBook and the preloader is created before autoPlayStart,
     * which reads both through getCurrentPage and isPageAudioReady.
     */
    public ReadingExperienceManager(@NotNull StoryBaseActivity activity, @NotNull StoryResponse story, View rootView, Bundle savedInstanceState) {
        mActivity = activity;
        mApplication = activity.getMyApplication();
        mStory = story;

        mStoryAudioManager = mApplication.getStoryAudioManager();
        mStoryAudioManager.addListener(this);
        // onExit sets this flag to true, so it is cleared here for the new session.
        mStoryAudioManager.setPlayCancel(false);

        mApplication.getOfflineManager().touchStory(story.data);

        // Open telemetry, read-start analytics and the recent-list push run only on a fresh open,
        // not when restoring after recreation.
        boolean stateIsPresent = savedInstanceState != null && savedInstanceState.getBoolean(STATE_IS_PRESENT, false);
        if (stateIsPresent) {
            mPaused = savedInstanceState.getBoolean(STATE_PAUSED, mPaused);
            mPSPPromoShown = savedInstanceState.getBoolean(STATE_PSP_PROMO_SHOWN, mPSPPromoShown);
            mPosition = savedInstanceState.getInt(STATE_POSITION, mPosition);
            mProgress = savedInstanceState.getInt(STATE_PROGRESS, mProgress);
            // The mode is saved as its ordinal and mapped back by index, so reordering the enum
            // constants changes what saved values mean.
            mReadingMode = ReadingMode.values()[savedInstanceState.getInt(STATE_READING_MODE, mReadingMode.ordinal())];
            mReadingModeChosen = savedInstanceState.getBoolean(STATE_READING_MODE_CHOSEN, mReadingModeChosen);
            mCurrentPageNumber = savedInstanceState.getInt(STATE_CURRENT_PAGE_NUMBER, mCurrentPageNumber);
        } else {
            sendReadEvent(ReadEvent.Type.OPEN);
            Analytics.INSTANCE.trackReadStart(mStory.data);
            new RecentManager(mApplication).pushStory(mStory.data);
        }

        buildBook(activity);

        connectToToolbar(rootView.findViewById(R.id.top_bar), activity.getResources().getDimension(R.dimen.top_bar_height));
        // The same top bar view serves as both the sliding toolbar and the reading-mode overlay.
        connectToReadingModeOverlay(rootView.findViewById(R.id.top_bar));
        connectToLoadingOverlay((RelativeLayout) rootView.findViewById(R.id.loading_overlay));
        connectToPageButtons(rootView);

        mStoryPreloader = new StoryPreloader(mApplication, story, this);
        mStoryPreloader.preloadArtwork();
        mStoryPreloader.preloadAudio(mStory.data.getCover());

        // Playback is not started here; if cover audio is ready, the cover's onPreloadAudio
        // callback at page 0 starts it.
        autoPlayStart();
    }

    public String getStoryId() {
        return mStory != null ? mStory.data.get_id() : null;
    }

    public String getStoryTitle() {
        return mStory != null ? mStory.data.getTitle() : null;
    }

    public int getCurrentPageNumber() {
        return mCurrentPageNumber;
    }

    public float getTextScale() {
        return 1.0f;
    }

    public void setAdditionalFavoriteButton(ImageButton btn) {
        mAdditionalFavoriteButton = btn;
        if (mAdditionalFavoriteButton != null) {
        }
    }

    /**
     * Example: a story with 10 pages gives a book of 12 entries, with the PostStoryPage at index
     * 11.
     */
    private void buildBook(StoryBaseActivity activity) {
        mStory.data.getStoryPages();

        mBook.add(mStory.data.getCover());
        Collections.addAll(mBook, mStory.data.getStoryPages());
        mBook.add(new PostStoryPage(mStory.data));
    }

    private void connectToToolbar(View view, float toolbarHeight) {
        mToolbar = view;
        // The dimension is truncated to whole pixels.
        mToolbarHeight = (int) toolbarHeight;
    }

    public void onShareTouched() {
        Analytics.INSTANCE.trackShareStarted(Analytics.ShareType.BOOK, mStory.data, getPositionPercentage());
    }

    private void updateFavoriteButtons(boolean isAvailableOffline) {
        if (mAdditionalFavoriteButton != null) {
            mAdditionalFavoriteButton.setActivated(isAvailableOffline);
        }

    }

    private void connectToReadingModeOverlay(View overlay) {
        mTopBarOverLay = overlay;
        mReadingModeIv = (ImageView) overlay.findViewById(R.id.page_flip_switcher);
        mReadingModeIv.setOnClickListener(mReadingModeButtonListener);
    }

    private void connectToLoadingOverlay(RelativeLayout view) {
        mLoadingOverlay = view;
        mLoadingText = (TextView) view.findViewById(R.id.loading_text);
    }

    private void connectToPageButtons(View rootView) {

    }

    /**
     * Covers only the case where the cover has audio that has not loaded yet. It records the page
     * as waiting and shows the loading overlay.
     */
    public void autoPlayStart() {
        Page currentPage = getCurrentPage();
        if (currentPage instanceof PlayablePage
                && ((PlayablePage) currentPage).hasAudio()
                && !mStoryPreloader.isPageAudioReady((PlayablePage) currentPage)) {
            mWaitingToPlayAudioForPage = (PlayablePage) currentPage;
            showProgress(AppContext.getContext().getString(R.string.loading_story));
        }
    }

    /**
     * `auto` forces playback regardless of mode. Every path first requests all audio, then either
     * skips a page without audio, waits on one that is not loaded, or plays it after delayMillis.
     * The page played is always the current page.
     */
    private void startPlayback(int delayMillis, boolean auto) {
        Page page = getCurrentPage();
        if (auto || getReadingMode() == ReadingMode.READ_TO_ME || getReadingMode() == ReadingMode.AUTO_PLAY) {
            mStoryPreloader.preloadAllAudio();
            if (!(page instanceof PlayablePage) || !((PlayablePage) page).hasAudio()) {
                // Nothing to play on this page
            }

            else if (!mStoryPreloader.isPageAudioReady((PlayablePage) page)) {
                mWaitingToPlayAudioForPage = (PlayablePage) page;
                showProgress(AppContext.getContext().getString(R.string.loading_story));
            } else {
                mStoryAudioManager.play((PlayablePage) page, delayMillis);
            }
        }
    }

    /**
     * Also releases the screen-on hold taken when playback started.
     */
    public void stopPlayback() {
        mStoryAudioManager.stop();
        if (mPager != null) {
            mPager.stopKeepingScreenOn();
        }
    }

    @Override
    public void onStoryAudioPlaybackStarted(PlayablePage page) {
        if (mPager != null) {
            mPager.keepScreenOn();
        }
    }

    public void goToNextPage() {
        if (mPager != null) {
            mPager.stopKeepingScreenOn();
            if (getReadingMode() == ReadingMode.AUTO_PLAY) {
                mPager.goToNextPage();
            }
        }
    }

    @Override
    public void onStoryAudioPlaybackComplete(PlayablePage page) {
        if (mPager != null) {
            mPager.stopKeepingScreenOn();
            if (getReadingMode() == ReadingMode.AUTO_PLAY)

            {
                mPager.goToNextPage();
            }
        }
    }

    @Override
    public void onStoryAudioPlaybackCancelled(PlayablePage page) {
    }

    public void readerWillShowPage(int newPageNumber) {
        readerWillShowPage(getPage(newPageNumber));
    }

    /**
     * The old page is captured before updateProgress moves mCurrentPageNumber. Audio restarts only
     * on a real change, so re-showing the same page does not interrupt it. It throws if the page
     * is not in the book.
     */
    public void readerWillShowPage(Page newPage) {
        Page oldPage = getCurrentPage();

        updateProgress(newPage);

        if (newPage != oldPage) {
            stopPlayback();

            if (!mPaused) {
                startPlayback(PAGE_TURN_AUDIO_DELAY_MILLIS, false);
            }
        }

        updateReadingModeOverlayVisibility();
        updatePreviousNextButtonVisibility();

        if (newPage instanceof PostStoryPage && FlavorHelper.isRatingsRequestsAllowed()) {
        }

        // Every page show slides the toolbar away.
        hideToolbar();
    }

    private void updateReadingModeOverlayVisibility() {
        if (getCurrentPage() instanceof Cover && !mPreloadingArtwork) {
        }
    }

    private void updatePreviousNextButtonVisibility() {
    }

    /**
     * Rewinding through the Pager leads to readerWillShowPage for the cover, which resumes
     * playback there unless paused.
     */
    public void onStartOverTouched() {
        stopPlayback();
        mReadingModeChosen = true;
        mTopBarOverLay.setVisibility(View.VISIBLE);
        if (mPager != null) {
            mPager.goToStart();
        }
        reportReadAgainAmplitude();
    }

    private void reportReadAgainAmplitude(){
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("ID", mStory.data.get_id());
        eventProperties.put("Title", mStory.data.getTitle());
        // Logs a "Replay Click" event carrying the story id and title.
        AnalyticsTracker.getInstance().trackEvent("Replay Click", eventProperties);

    }

    /**
     * Toggles offline availability. If the story is not saved and there is not enough free space,
     * nothing changes. The button is set active before the download finishes, and the error
     * callback reverts it.
     */
    public void onFavoriteTouched() {
        OfflineManager offlineManager = mApplication.getOfflineManager();
        if (offlineManager.isAvailableOffline(mStory.data)) {
            offlineManager.makeUnavailableOffline(mStory.data, mApplication);
            updateFavoriteButtons(false);
        } else if (offlineManager.isEnoughFreeSpace(mApplication)) {
            offlineManager.makeAvailableOffline(mStory, mApplication, new Runnable() {
                @Override
                public void run() {
                    onOfflineError();
                }
            });
            updateFavoriteButtons(true);
        }
    }

    private void onOfflineError() {
        // No dialog is built for an activity that is finishing.
        if (!mActivity.isFinishing()) {
            updateFavoriteButtons(false);

            new AlertDialog.Builder(mActivity)
                    .setTitle("Error saving saving")
                    .setMessage("There was a problem downloading " + mStory.data.getTitle() + " for offline reading. Please check your internet connection!")
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateFavoriteButtons(true);
                            // The retry passes the same error callback, so each further failure
                            // shows this dialog again.
                            mApplication.getOfflineManager().makeAvailableOffline(mStory, mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    onOfflineError();
                                }
                            });
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateFavoriteButtons(false);
                        }
                    })
                    .show();
        }
    }

    public void onAudioControlTouched(boolean pause) {

        // Chooses between pause and resume from the audio manager's actual playing state.
        if (mStoryAudioManager.isPlaying()) {
            mPaused = true;
            stopPlayback();
            updateAudioControl();
        } else {
            mPaused = false;

            // Resuming on the closing page switches to READ_TO_ME and rewinds to the start instead
            // of playing.
            if (getCurrentPage() instanceof PostStoryPage) {
                setReadingMode(ReadingMode.READ_TO_ME);
                mReadingModeChosen = true;

                if (mPager != null) {
                    mPager.goToStart();
                }
            } else {
                startPlayback(0, true);
            }
        }
    }

    public void onScreenCenterTapped() {

        toggleToolbar();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_READING_MODE, mReadingMode.ordinal());
        outState.putBoolean(STATE_READING_MODE_CHOSEN, mReadingModeChosen);
        outState.putBoolean(STATE_PAUSED, mPaused);
        outState.putBoolean(STATE_PSP_PROMO_SHOWN, mPSPPromoShown);
        outState.putInt(STATE_POSITION, mPosition);
        outState.putInt(STATE_PROGRESS, mProgress);
        outState.putInt(STATE_CURRENT_PAGE_NUMBER, mCurrentPageNumber);
        // Written last as the marker the constructor checks before restoring.
        outState.putBoolean(STATE_IS_PRESENT, true);
    }

    /**
     * After this call the instance gets no audio callbacks, and the cancel flag stays set until a
     * new manager clears it.
     */
    public void onExit() {
        sendReadEvent(ReadEvent.Type.EXIT_STORY);

        Analytics.INSTANCE.trackReadStoryExit(mStory.data, getPositionPercentage());

        mStoryAudioManager.removeListener(this);
        mStoryAudioManager.setPlayCancel(true);
        mStoryAudioManager.stop();

        if (mPager != null) {
            mPager.stopKeepingScreenOn();
        }
    }

    private void toggleToolbar() {
        if (mToolbarVisible) {
            hideToolbar();
            mTopBarOverLay.setVisibility(View.GONE);

        } else {
            showToolbar();
            mTopBarOverLay.setVisibility(View.VISIBLE);
            // Keeps the overlay drawn above the pages.
            mTopBarOverLay.bringToFront();
        }
    }

    private void showToolbar() {
        int position = 0;
        Page page = getCurrentPage();
        // On the closing page, showing still leaves the toolbar off-screen at -mToolbarHeight.
        if (page instanceof PostStoryPage) {
            position = -mToolbarHeight;
        }
        animateToolbarToYPosition(position);

        mToolbarVisible = true;
    }

    private void hideToolbar() {
        int position = -mToolbarHeight;
        animateToolbarToYPosition(position);

        mToolbarVisible = false;
    }

    /**
     * Speed is two toolbar heights per second. Example: height 56 px, moving from -56 to 0 gives
     * distance 56 and speed 112 px/s, so 500 ms. If it is already at the target, nothing happens.
     */
    private void animateToolbarToYPosition(float end) {
        float start = mToolbar.getY();

        if (start == end) {
            return;
        }

        float distance = Math.abs(end - start);
        float pxPerSecond = mToolbarHeight * 2;
        mToolbar.animate().y(end).setDuration((long) (1000 * distance / pxPerSecond));
    }

    private void animateButtonToOpacity(View button, float opacity) {
        button.animate().alpha(opacity).setDuration(200);
    }

    public void updateAudioControl() {

    }

    private void showProgress(String text) {
        mLoadingText.setText(text);
        mLoadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mLoadingOverlay.setVisibility(View.GONE);
    }

    private void showError(String error) {
        // Dialogs are shown only while the activity is in the foreground and not finishing.
        if (!mActivity.isPaused() && !mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity)

                    .setMessage(error)
                    .show();
        }
    }

    // Data API
    public int getPageCount() {
        return mBook.size();
    }

    public Page getPage(int position) {
        // Out-of-range positions throw from ArrayList.get.
        return mBook.get(position);
    }

    /**
     * Matches by reference, not equals, and returns -1 when the page is not in the book.
     */
    public int getIndex(PlayablePage page) {
        int i = 0;
        for (Page p : mBook) {
            if (p == page) {
                return i;
            }
            i++;
        }

        return -1;
    }

    @Deprecated
    public Pager getPager() {
        return mPager;
    }

    public void setPager(Pager pager) {
        mPager = pager;
    }

// StoryPreloaderListener

    @Override
    public void onPreloadArtwork(int count, int total, boolean success) {
        // A failed preload hides the overlay but keeps mPreloadingArtwork true, so the release
        // below can still run on a later successful callback.
        if (!success) {
            hideProgress();
            return;
        }

        // Give it a few of its pages before we allow reading.
        if (mPreloadingArtwork && (count == total || count > PRELOAD_ARTWORK_COUNT)) {
            mPreloadingArtwork = false;
            hideProgress();

            hideToolbar();
            updateReadingModeOverlayVisibility();
        }
    }

    @Override
    public void onPreloadAudio(PlayablePage page, int count, int total, boolean success) {
        // Only the page being waited for triggers playback of the current page, whose audio is now
        // ready. If cover audio fails, the mode is forced to AUTO_PLAY.
        if (mWaitingToPlayAudioForPage == page) {
            mWaitingToPlayAudioForPage = null;
            hideProgress();

            if (success) {
                startPlayback(0, false);
            } else if (page instanceof Cover) {
                setReadingMode(ReadingMode.AUTO_PLAY);
            }
        } else if (mCurrentPageNumber == 0 && page instanceof Cover) {
            startPlayback(0, false);
        }
    }

    /**
     * Scans twice by identity: once for the book index and once for the 1-based story page index.
     * Position and progress move only for story pages.
     */
    private void updateProgress(Page page) {
        int index = -1;
        for (int i = 0; i < mBook.size(); i++) {
            if (page == getPage(i)) {
                index = i;
            }
        }


        int indexForTelemetry = -1;
        StoryPage[] storyPages = mStory.data.getStoryPages();


        for (int i = 0; i < storyPages.length; i++) {
            if (page == storyPages[i]) {
                indexForTelemetry = i + 1;
            }
        }

        // The check comes before mCurrentPageNumber is updated, so an unknown page leaves the
        // current page unchanged.
        if (index < 0) {
            throw new RuntimeException("Reader has turned to page that isn't present in the active 'book'.");
        }



        mCurrentPageNumber = index;



        if (indexForTelemetry >= 0) {
            mPosition = indexForTelemetry;

            // Moving backward never lowers mProgress. Example with 10 pages: progress 4 to
            // position 5 goes from 0.4 to 0.5, so midpoint fires; reaching page 10 fires finish.
            if (mPosition > mProgress) {
                float progressPercentage = (float) mProgress / mStory.data.getStoryPageCount();
                float positionPercentage = (float) mPosition / mStory.data.getStoryPageCount();

                mProgress = mPosition;

                if (progressPercentage < 0.5 && positionPercentage >= 0.5) {
                    sendReadEvent(ReadEvent.Type.MIDPOINT);
                    Analytics.INSTANCE.trackReadMidpoint(mStory.data);
                }

                if (progressPercentage < 1 && positionPercentage >= 1) {
                    Analytics.INSTANCE.trackReadFinish(mStory.data);
                }
            }
        }
    }

    private int getPositionPercentage() {
        // Example: position 3 of 8 story pages gives 37.5, which rounds to 38.
        return Math.round((float) mPosition / mStory.data.getStoryPageCount() * 100);
    }

    private void sendReadEvent(ReadEvent.Type type) {
        mApplication.getTelemetryManager().sendEvent(

                new ReadEvent(mStory.data, getPositionPercentage(), type));
    }

    public Page getCurrentPage() {
        return mBook.get(mCurrentPageNumber);
    }

    /**
     * Flips between the two modes and swaps the icon. It logs "Read Act" unless the activity came
     * from practice, shows a message and hides the toolbar. Any other view id throws.
     */
    private class ReadingModeButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ReadingMode newMode = ReadingMode.AUTO_PLAY;
            switch (view.getId()) {
                case R.id.page_flip_switcher:
                    if (mReadingMode == ReadingMode.READ_TO_ME) {
                        mReadingModeIv.setImageResource(R.drawable.nav_round_icon_auto);
                        newMode = ReadingMode.AUTO_PLAY;
                        if (mActivity != null && !mActivity.isFromPractice()) {
                            Map<String, Object> eventProperties = new HashMap<>();
                            eventProperties.put("ID", mActivity.getSubtaskid());
                            eventProperties.put("Type", "Auto");
                            AnalyticsTracker.getInstance().trackEvent("Read Act", eventProperties);

                        }
                        SystemMsgService.show("切换到自动翻页");
                        hideToolbar();
                    } else if (mReadingMode == ReadingMode.AUTO_PLAY) {
                        mReadingModeIv.setImageResource(R.drawable.nav_round_icon_manual);
                        newMode = ReadingMode.READ_TO_ME;
                        if (mActivity != null && !mActivity.isFromPractice()) {
                            Map<String, Object> eventProperties = new HashMap<>();
                            eventProperties.put("ID", mActivity.getSubtaskid());
                            eventProperties.put("Type", "Normal");
                            AnalyticsTracker.getInstance().trackEvent("Read Act", eventProperties);

                        }
                        SystemMsgService.show("切换到手动翻页");
                        hideToolbar();
                    }
                    Analytics.INSTANCE.trackChooseReadToMeType(mStory.data, newMode);
                    setReadingMode(newMode);
                    mReadingModeChosen = true;


                    break;
                default:
                    throw new RuntimeException("Unrecognised reading mode button with ID " + view.getId());
            }

        }
    }

    /**
     * The analytics value is the lower-case name with spaces, so READ_TO_ME becomes "read to me".
     */
    public enum ReadingMode implements Analytics.Propertyable {
        READ_TO_ME,
        AUTO_PLAY;

        @Override
        public String toPropertyValue() {
            return toString().toLowerCase(Locale.US).replace("_", " ");
        }
    }

    public interface ReadingExperienceManagerProvider {
        ReadingExperienceManager getReadingExperienceManager();
    }

    /**
     * Implemented by the page view; the manager calls it for navigation and to hold or release the
     * screen-on state.
     */
    public interface Pager {

        void stopKeepingScreenOn();

        void keepScreenOn();

        void goToStart();

        void goToNextPage();

        void goToPreviousPage();

        void goToPage(int page);
    }
}
