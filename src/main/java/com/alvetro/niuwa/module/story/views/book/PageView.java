/*
 * Shows one story page and keeps its text in step with the narration. The constructor loads the
 * artwork asynchronously, sizes and fills the text view, wires the translate button and registers
 * with the StoryAudioManager, whose start and cancel callbacks restart or clear the spotlight.
 * startSpotlighting posts a Runnable that reposts itself: it reads the current audio time, colours
 * the span named by the matching SpotlightInstruction, and after the last one asks the
 * ReadingExperienceManager for the next page. Holding the translate button swaps in the Chinese
 * text and pauses that runnable until release. When a spread page is shown as the left half, its
 * left-side artwork and text are used and the right-hand layout is inflated.
 */
package com.alvetro.niuwa.module.story.views.book;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.SpotlightInstruction;
import com.alvetro.niuwa.module.story.data.internal.SpreadStoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.helpers.CompatibilityHelper;
import com.alvetro.niuwa.module.story.helpers.LayoutHelper;

import org.jetbrains.annotations.Nullable;

public class PageView extends BasePageView implements View.OnClickListener, StoryAudioManager.StoryAudioPlaybackListener {

    private static final String TAG = PageView.class.getSimpleName();

    /**
     * Opaque colour applied to the span of text currently being narrated.
     */
    private static final int SPOTLIGHT_COLOR = Color.argb(255, 47, 202, 137);

    private final View mTranslateBtn;

    @Nullable
    private final ImageView mImageView;
    private final TextView mTextView;
    private       String   mText;
    /**
     * True only while the translate button is held. The spotlight runnable checks it on each run
     * and stops reposting itself while it is set.
     */
    private       boolean  mChineseMode;

    private final StoryAudioManager mAudioManager;
    private final StoryPage mStoryPage;
    private final ReadingExperienceManager mReadingExperienceManager;
    /**
     * The pending spotlight runnable, or null after stopSpotlighting. This is the only callback
     * that stopSpotlighting cancels.
     */
    private Runnable mSpotlightEngine;

    public PageView(
            Activity activity,
            StoryPage storyPage,
            ArtworkManager artworkManager,
            StoryAudioManager audioManager,
            float fontScale,
            ReadingExperienceManager r,
            PagingFragment.PageLayoutKind pageLayoutKind) {
        // getKind is static because it runs before this object exists. It turns the left half of a
        // spread into the right kind before the base class picks a layout.
        super(activity, getKind(storyPage, pageLayoutKind));

        mStoryPage = storyPage;
        mAudioManager = audioManager;
        mReadingExperienceManager = r;

        // Null when the inflated layout has no page_artwork, and then no artwork is requested.
        mImageView = (ImageView) findViewById(R.id.page_artwork);
        if (mImageView != null) {

            Asset asset;
            // The left half of a spread shows the spread's left artwork; every other page uses its
            // own artwork.
            if (isLeftSpread(storyPage, pageLayoutKind)) {
                asset = ((SpreadStoryPage) storyPage).getLeftArtwork();
            } else {
                asset = storyPage.getArtwork();
            }

            artworkManager.get(asset,
                    new LiveDataListener() {
                        @Override
                        public void onLiveDataReady(LiveDataOperation liveData, Object o) {
                            LoadAssetOperation operation = (LoadAssetOperation) liveData;
                            DeferredAsset result = (DeferredAsset) o;

                            showArtwork(operation, result);

                        }

                        @Override
                        public void onLiveDataFailed(LiveDataOperation liveData, Exception e) {
                            LoadAssetOperation operation = (LoadAssetOperation) liveData;
                            ignoreLoadError(operation, e);
                        }

                        // Wraps the bitmap with the activity's resources so its density matches
                        // the screen.
                        public void showArtwork(LoadAssetOperation operation, DeferredAsset result) {
                            mImageView.setImageDrawable(new BitmapDrawable(activity.getResources(), result.get()));
                        }

                        // Load failures are dropped, and the page shows no artwork.
                        public void ignoreLoadError(LoadAssetOperation operation, Exception e) {
                            return;
                        }
                    });
        }


        // Used without a null check, so every layout this view inflates must contain
        // translate_btn.
        mTranslateBtn = findViewById(R.id.translate_btn);
        mTranslateBtn.setPressed(false);
        // While the button is held, the text shows the Chinese translation. Releasing or
        // cancelling the touch restores mText and calls startSpotlighting, which only resumes if
        // this page is the one playing. The listener reads mTextView, which is assigned further
        // down in the constructor, before any touch can arrive.
        mTranslateBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                boolean hnd = false;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true for ACTION_DOWN is what makes the view receive the
                        // matching ACTION_UP or ACTION_CANCEL; every other action returns false.
                        hnd = true;
                        mChineseMode = true;
                        mTranslateBtn.setPressed(true);
                        // The spotlight is stopped without restoring the plain text, because the
                        // Chinese text replaces it straight after.
                        stopSpotlighting(false);
                        mTextView.setText(isLeftSpread(storyPage, pageLayoutKind)
                                ? ((SpreadStoryPage) storyPage).getLeftChinese() : mStoryPage.getChinese());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        hnd = true;
                        mChineseMode = false;
                        mTranslateBtn.setPressed(false);
                        mTextView.setText(mText);
                        startSpotlighting();
                        break;
                }

                return hnd;
            }
        });

        mTextView = (TextView) findViewById(R.id.page_text);
        if (mTextView != null) {
            Resources resources = getResources();
            if (resources != null) {
                // The dimension is in pixels and is multiplied by fontScale, e.g. 40px at a scale
                // of 1.5 gives 60px.
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.pageview_page_text_overlay_textsize) * fontScale);
            }

            if (isLeftSpread(storyPage, pageLayoutKind)) {
                String text = ((SpreadStoryPage) storyPage).getLeftText();
                if (text != null) {
                    // Only the left half of a spread has its trailing whitespace stripped; other
                    // pages keep their text as given.
                    text = text.replaceAll("\\s+$", "");
                }
                mText = text;
            } else {
                mText = storyPage.getText();
            }

            // The text is hidden for a right-hand page that is not a spread, and when the text is
            // null or empty. mText keeps its value either way, so the spotlight still works
            // against it.
            Boolean largeEnoughToHaveText = (pageLayoutKind != PagingFragment.PageLayoutKind.RIGHT) || isSpread(storyPage);
            if (mText != null && mText.length() > 0 && largeEnoughToHaveText) {
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(mText);
            } else {
                mTextView.setVisibility(View.GONE);
            }

        } else {
            // With no text view, mText stays null and startSpotlighting returns at once.
            mText = null;
        }

        View background = findViewById(R.id.background);
        if (background != null) {
            Point pt = LayoutHelper.getScreenSize(activity);
            background.setBackgroundColor(Color.RED);
            CompatibilityHelper.setBackground(background, LayoutHelper.makeStoryPageGradient(pt.x / 4, pt.y / 4));
        }

        // Registering first means later playback start and cancel events reach this page. The
        // immediate call covers the case where this page is already playing.
        mAudioManager.addListener(this);
        startSpotlighting();
    }

    /**
     * Example: a spread shown with kind LEFT becomes RIGHT; any other page, or a spread in another
     * kind, keeps the kind passed in.
     */
    private static PagingFragment.PageLayoutKind getKind(
            StoryPage storyPage,
            PagingFragment.PageLayoutKind pageLayoutKind) {
        if (isLeftSpread(storyPage, pageLayoutKind)) {
            return PagingFragment.PageLayoutKind.RIGHT;
        } else {
            return pageLayoutKind;
        }
    }

    public static boolean isSpread(StoryPage page) {
        return page instanceof SpreadStoryPage;
    }

    private static boolean isLeftSpread(StoryPage page, PagingFragment.PageLayoutKind pageLayoutKind) {
        return isSpread(page) && (pageLayoutKind == PagingFragment.PageLayoutKind.LEFT);
    }

    /**
     * Both landscape kinds use the same right-hand page layout.
     */
    @Override
    protected int getLeftLayout() {
        return R.layout.pageview_page_right;
    }

    @Override
    protected int getRightLayout() {
        return R.layout.pageview_page_right;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.pageview_page;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing unless all of these hold: this exact page object is the one the audio manager
     * is playing, a text view and text exist, and the page has at least one instruction. Otherwise
     * it posts a new runnable on this view, so every step runs on the UI thread and keeps its
     * place in spotlightIndex between runs.
     */
    public void startSpotlighting() {
        if (mAudioManager.getPlayingPage() != mStoryPage) {
            return;
        }

        if (mTextView == null || mText == null) {
            return;
        }

        final SpotlightInstruction[] instructions = mStoryPage.getSpotlightInstructions();
        if (instructions.length == 0) {
            return;
        }

        mSpotlightEngine = new Runnable() {

            // Index of the next instruction to apply; it only moves forward.
            int spotlightIndex = 0;

            @Override
            public void run() {
                // In Chinese mode the run returns without reposting, so the chain ends until the
                // translate button is released.
                if (!mChineseMode) {
                    SpotlightInstruction instruction = instructions[spotlightIndex];
                    long when = mAudioManager.getCurrentAudioTime();
                    // A negative audio time ends the spotlight. The highlight is cleared and,
                    // while the index is within the instructions, a page advance is scheduled;
                    // e.g. with three instructions the delay is the second one's duration.
                    if (when < 0) {
                        stopSpotlighting(true);
                        if (spotlightIndex <= (instructions.length - 1)) {
                            // Take the delay from the second-to-last instruction, or the only one
                            long delay = (instructions.length - 2 >= 0) ? instructions[instructions.length - 2].duration :
                                    instructions[instructions.length - 1].duration;

                            // Posted apart from mSpotlightEngine, so stopSpotlighting does not
                            // cancel this page advance.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    removeCallbacks(this);
                                    if (mReadingExperienceManager != null) {
                                        mReadingExperienceManager.goToNextPage();
                                    }
                                }
                            }, delay);
                        }
                    } else {
                        // Before the current instruction starts, no highlight is drawn and the run
                        // only waits for that start.
                        if (when >= instruction.start) {
                            // find the right one if cm is outta sync
                            while (spotlightIndex < instructions.length - 1 && when >= instructions[spotlightIndex].end) {
                                instruction = instructions[++spotlightIndex];
                            }

                            int offset = instruction.offset;
                            int span = instruction.span;
                            // Clamps the span into the text. With 20 characters, offset 18 and
                            // span 5 give a span of 2; offset 25 gives offset 20 with an empty
                            // span.
                            if (offset >= mText.length()) {
                                offset = mText.length();
                            }
                            if (offset + span >= mText.length()) {
                                span = mText.length() - offset;
                            }

                            // Each step colours a fresh copy of the plain text, so only the
                            // current span is highlighted.
                            Spannable spantastic = new SpannableString(mText);
                            spantastic.setSpan(
                                    new ForegroundColorSpan(SPOTLIGHT_COLOR),
                                    offset,
                                    offset + span, 0);
                            if (!mChineseMode) {
                                mTextView.setText(spantastic);
                            }

                            spotlightIndex += 1;
                            // After the last instruction, the page advance waits for that
                            // instruction's duration. The spotlight is then stopped without
                            // clearing the final highlight.
                            if (spotlightIndex >= instructions.length) {
                                long delay = instruction.duration;
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeCallbacks(this);
                                        if (mReadingExperienceManager != null) {
                                            mReadingExperienceManager.goToNextPage();
                                        }
                                        stopSpotlighting(false);
                                    }
                                }, delay);
                                return;
                            }
                        }

                        // Waits until the next instruction starts, e.g. at audio time 1200 with
                        // the next one starting at 1350, 150.
                        long delay = instructions[spotlightIndex].start - when;
                        // postDelayed treats a delay of zero or less as "run as soon as possible".
                        postDelayed(this, delay);
                    }
                }
            }
        };
        post(mSpotlightEngine);
    }

    /**
     * Passing true restores the plain text over any highlight; passing false leaves whatever text
     * is showing.
     */
    public void stopSpotlighting(boolean pleaseClearTheSpotlight) {
        if (mSpotlightEngine != null) {
            removeCallbacks(mSpotlightEngine);
            mSpotlightEngine = null;
        }

        if (pleaseClearTheSpotlight) {
            if (mTextView != null) {
                mTextView.setText(mText);
            }
        }
    }

    @Override
    public void onDetach() {
        // Recycles the artwork bitmap before the base hook runs.
        recycle(mImageView);

        super.onDetach();
    }

    @Override
    public void onStoryAudioPlaybackStarted(PlayablePage page) {
        startSpotlighting();
    }

    /**
     * Nothing happens here; the spotlight runnable schedules the page advance itself.
     */
    @Override
    public void onStoryAudioPlaybackComplete(PlayablePage playablePage) {

    }

    @Override
    public void onStoryAudioPlaybackCancelled(PlayablePage page) {
        // A cancelled playback stops the spotlight and removes the highlight.
        stopSpotlighting(true);
    }
}
