/*
 * Shows a story as turnable pages and runs the page-turn gestures and animations. onAttach gets
 * the ReadingExperienceManager, which supplies pages and the page count, and registers the
 * fragment as its pager, so onCreateView must come after it. One float, the page-turn fraction
 * from -1 to 1, is the shared state: pans, taps and a ValueAnimator set it, and each change goes
 * to two PagePile objects that rotate and fade their page views. In landscape both piles hold
 * views; in portrait only the right holder is used, with COMBINED kind, and the left pile does
 * nothing. When a turn ends, goToPageView settles the piles around the new page and resets the
 * fraction to 0.
 */
package com.alvetro.niuwa.module.story.fragments;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.internal.Page;
import com.alvetro.niuwa.module.story.data.internal.PostStoryPage;
import com.alvetro.niuwa.module.story.data.json.Cover;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.helpers.LayoutHelper;
import com.alvetro.niuwa.module.story.views.HorizontalPanView;
import com.alvetro.niuwa.module.story.views.ShadowView;
import com.alvetro.niuwa.module.story.views.book.BasePageView;
import com.alvetro.niuwa.module.story.views.book.CoverView;
import com.alvetro.niuwa.module.story.views.book.PageView;
import com.alvetro.niuwa.module.story.views.book.PostStoryPageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A fragment for reading a story.
 * <p>
 * The activity must provide a ReadingExperienceManager to PagingFragment via the
 * ReadingExperienceManagerProvider interface.
 * (Otherwise the PagingFragment doesn't know what story to display)
 * <p>
 * Helpful terms:
 * <ul>
 * <li>`left' means the left visual half of the screen; the page that's on the left of the spine
 * <li>`right' is the right visual half of the screen; the page on the right of the spine.
 * <li>`top' and `bottom' refer to the pages stacked on top of and underneath the current page.
 * </ul>
 */
public class PagingFragment extends ReadBaseFragment implements ReadingExperienceManager.Pager, HorizontalPanView.PanListener {

    /**
     * Width-to-height ratio for pillarboxed pages in landscape: a holder 1000 px high gives a page
     * floor(660.4) = 660 px wide.
     */
    private static final float CANONICAL_PAGE_RATIO = 0.6604F;
    private static final String TAG = PagingFragment.class.getSimpleName();

    /**
     * Posted 10 ms after each settled page change to request a collection once the old page views
     * have been dropped. It is static, so every post reuses one Runnable.
     */
    private static Runnable sGarbageCollector = new Runnable() {
        @Override
        public void run() {
            Runtime.getRuntime().gc();
        }
    };

    /**
     * Tells the page views which part of the layout they're displayed in
     */
    public enum PageLayoutKind {
        /**
         * LEFT pages are right-aligned, pivot on their right edge and receive the fraction with
         * its sign flipped; RIGHT and COMBINED pivot on their left edge.
         */
        LEFT, RIGHT, COMBINED
    }

    private ImageView mReadAgain;

    public static final int COVER_NUMBER = 1;
    private HorizontalPanView mLayout;
    /**
     * Animator used by the pager when we're animating the page turn
     */
    private ValueAnimator mPageTurnAnimation;

    private ArtworkManager mArtworkManager;
    private StoryAudioManager mAudioManager;
    private ImageLoader mImageLoader;
    private ReadingExperienceManager mReadingExperienceManager;

    private float mTextScale;

    private boolean mIsLandscape;
    /**
     * Starts as NaN so that the first setPageTurnFraction(0) differs from it (NaN never equals
     * anything) and reaches the piles.
     */
    private float mPageTurnFraction = Float.NaN;
    /**
     * The settled page the piles are stacked around; mDestinationPage is the target of the running
     * or most recent turn.
     */
    private int mCurrentPage;
    private int mDestinationPage;

    private ViewGroup mContainer;
    private PagePile mPagePileLeft;
    private PagePile mPagePileRight;

    /**
     * Created in init, used for the end-of-story sound, released and set to null in onDetach.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The manager is needed before onCreateView, which reads the text scale and the starting
        // page from it; an activity without the provider fails here with a message instead of a
        // null pointer later.
        if (activity instanceof ReadingExperienceManager.ReadingExperienceManagerProvider) {
            ReadingExperienceManager.ReadingExperienceManagerProvider provider = (ReadingExperienceManager.ReadingExperienceManagerProvider) activity;
            mReadingExperienceManager = provider.getReadingExperienceManager();

            mReadingExperienceManager.setPager(this);
        } else {
            throw new RuntimeException("The activity must provide a ReadingExperienceManager to PagingFragment" +
                    " via the ReadingExperienceManagerProvider interface." +
                    "(Otherwise the PagingFragment doesn't know what story to display)");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final MyApplication application = getMyApplication();

        if (application == null) {
            // This shouldn't happen. But a string error in onCreateView would be better than a NPE.
            throw new RuntimeException("Couldn't get application in PagingFragment#onCreateView()");
        }

        // Read once per view creation; isLandscape returns this cached value rather than asking
        // the configuration again.
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Kept for its width, which scales pans and places the tap zones, and for its Handler.
        mContainer = container;


        mImageLoader = application.getVolleyManager().getThumbnailImageLoader();
        mAudioManager = application.getStoryAudioManager();
        mArtworkManager = application.getArtworkManager();
        mTextScale = mReadingExperienceManager.getTextScale();

        mLayout = (HorizontalPanView) inflater.inflate(R.layout.fragment_paging, container, false);
        assert mLayout != null;

        mLayout.setListener(this);

        // The player must exist before the piles are filled, since showing the last page can play
        // the end sound.
        init();

        // Setup the page pile holders
        if (isLandscape()) {
            mPagePileLeft = new PageHolderPile((ViewGroup) mLayout.findViewById(R.id.page_holder_left), PageLayoutKind.LEFT);
            mPagePileRight = new PageHolderPile((ViewGroup) mLayout.findViewById(R.id.page_holder_right), PageLayoutKind.RIGHT);
        } else {
            mPagePileLeft = new NoOpPagePile();
            mPagePileRight = new PageHolderPile((ViewGroup) mLayout.findViewById(R.id.page_holder_right), PageLayoutKind.COMBINED);
        }

        int initialPage = mReadingExperienceManager.getCurrentPageNumber();
        // The manager is told about the starting page, then the piles are set up around it with no
        // animation.
        mReadingExperienceManager.readerWillShowPage(initialPage);
        goToPageView(initialPage);

        listenForGlobalLayout(mLayout);

        return mLayout;
    }

    private void init() {
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Immediately moves the pages to the start fraction of the turn, then
     * starts a ValueAnimator showing the animation to the destination page.
     * <p/>
     * When the animation is done, the destination page is settled into place
     */
    public void animateToPageView(int destinationPage) {
        // Asking for the current page does nothing and plays no animation.
        if (destinationPage == mCurrentPage) {
            return;
        }

        mDestinationPage = destinationPage;

        // Forward turns take 200 ms and backward turns 400 ms.
        final boolean isForward = mDestinationPage > mCurrentPage;
        final long duration = isForward ? 200 : 400;

        final float startFraction;
        final float destinationFraction;

        if (isForward) {
            // Going forward, the destination becomes the right pile's bottom view, revealed under
            // the turning page, and the left pile's top view, which turns in. Going back, the
            // roles swap. Only the destination is loaded, so a jump across several pages still
            // plays a single turn.
            mPagePileLeft.setTopPage(mDestinationPage);
            mPagePileRight.setBottomPage(mDestinationPage);

            startFraction = 0;
            destinationFraction = 1;
        } else {
            mPagePileLeft.setBottomPage(mDestinationPage);
            mPagePileRight.setTopPage(mDestinationPage);

            startFraction = 0;
            destinationFraction = -1;
        }

        // In portrait, forward stops at 0.6 because any fraction above 0.5 already shows the
        // bottom page alone. Backward starts at -0.5 because from -0.5 to 0 applyFraction shows
        // nothing moving.
        if (isLandscape()) {
            doPageTurnAnimation(startFraction, destinationFraction, duration);
        } else {
            // When the layout is one page wide, the pages only slide about 60%.
            doPageTurnAnimation(isForward ? 0 : -0.5f,
                    isForward ? 0.6f : -1,
                    duration);
        }
    }

    @Override
    public void goToNextPage() {
        if (isPage(mCurrentPage + 1)) {
            animateToPageView(mCurrentPage + 1);
        }
    }

    @Override
    public void goToPreviousPage() {
        if (isPage(mCurrentPage - 1)) {
            animateToPageView(mCurrentPage - 1);
        }
    }

    @Override
    public void goToPage(int page) {
        animateToPageView(page);
    }

    @Override
    public void goToStart() {
        // From any page this plays one turn straight to index 0.
        animateToPageView(0);
    }

    @Override
    public void keepScreenOn() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void stopKeepingScreenOn() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Instantly move a view to a given page. Does not play an animation
     */
    public void goToPageView(int destinationPageNum) {
        // Re-stacks both piles around the page, stops intercepting touches, and forces the
        // fraction to NaN and then 0. Without the NaN step, a fraction already at 0 would be
        // skipped, and the newly stacked views would keep their old visibility and rotation.
        mCurrentPage = destinationPageNum;
        mPagePileLeft.showPage(destinationPageNum);
        mPagePileRight.showPage(destinationPageNum);

        mLayout.setInterceptTouchMode(false);
        mPageTurnFraction = Float.NaN;
        setPageTurnFraction(0);

        // The Handler is null while the container is not attached to a window; in that case no
        // collection is requested.
        final Handler handler = mContainer.getHandler();
        if (handler != null) {
            handler.postDelayed(sGarbageCollector, 10);
        }
    }

    /**
     * Lays out the page views of both piles once the holders have their size.
     */
    @Override
    public void onDidLayOutFirstTime() {
        // Page views built before the first layout were sized from a holder that had no size yet;
        // this runs layoutPage again on every view in both piles.
        mPagePileLeft.hideAll();
        mPagePileRight.hideAll();
    }

    private void doPageTurnAnimation(float startFraction, float destFraction, long duration) {
        // Instantly jump to the start fraction
        setPageTurnFraction(startFraction);

        // Start an animation heading to the destFraction
        doPageTurnAnimation(destFraction, duration);
    }

    private void doPageTurnAnimation(float destFraction, long duration) {
        // Called at the start of every turn, including a pan that springs back, where the
        // destination equals the current page.
        mReadingExperienceManager.readerWillShowPage(mDestinationPage);

        // Starts from the live fraction, so a turn that follows a released pan continues from
        // where the finger left the page.
        mPageTurnAnimation = ValueAnimator.ofFloat(getPageTurnFraction(), destFraction);
        mPageTurnAnimation.setDuration(duration);
        mPageTurnAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                if (value != null) {
                    setPageTurnFraction(value);
                }
            }
        });
        mPageTurnAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the fragment has no activity any more, the page is not settled and the
                // animator field keeps its value.
                if (getActivity() != null) {
                    goToPageView(mDestinationPage);
                    mPageTurnAnimation = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        mPageTurnAnimation.start();
    }

    @Override
    public void onPanFinished(float velocityPerSecond) {
        int numberOfPagesToTurn = 0;
        long duration = 400;

        Resources resources = getResources();
        float panThreshold = resources.getDimension(R.dimen.fragment_reader_swipe_velocity_threshold);

        if (Math.abs(velocityPerSecond) < panThreshold) {
            if (isLandscape()) {
                // Short pans need to decide which side of the spine we a mostly on
                if (getPageTurnFraction() > 0.5) {
                    numberOfPagesToTurn = 1;
                } else if (getPageTurnFraction() < -0.5) {
                    numberOfPagesToTurn = -1;
                }
            } else {
                if (getPageTurnFraction() * 2 > 0.5) {
                    numberOfPagesToTurn = 1;
                    duration = 200;
                } else if (getPageTurnFraction() < -0.2) {
                    numberOfPagesToTurn = -1;
                }
            }
        } else if (velocityPerSecond < 0) {
            if (mPageTurnFraction > 0) {
                numberOfPagesToTurn = 1;
                duration = 200;
            }
        } else { // fast pan with positive velocity
            if (mPageTurnFraction < 0) {
                numberOfPagesToTurn = -1;
            } else {
                duration = 200; // accelerate
            }
        }

        // Don't allow the view to scroll past the last page, or off the left of the cover
        if (!isPage(mCurrentPage + numberOfPagesToTurn)) {
            numberOfPagesToTurn = 0;
        }

        if (mCurrentPage + numberOfPagesToTurn < 0) {
            numberOfPagesToTurn = 0;
        }

        mDestinationPage = mCurrentPage + numberOfPagesToTurn;
        // The page count doubles as the destination fraction: -1, 0 or 1.
        doPageTurnAnimation(numberOfPagesToTurn, duration);
    }

    @Override
    public void onPanChanged(float distanceX) {
        // Scales the drag by the container width. In landscape, 300 px on a 1000 px container
        // gives 0.3. In portrait it is halved, and negative values are shifted by a further -0.5:
        // 300 px gives 0.15, while -300 px gives -0.65, which is already inside the band where the
        // previous page turns in.
        float newFraction = distanceX / mContainer.getWidth();
        if (!isLandscape()) {
            newFraction *= .5; // Reduce sliding distance on portrait
            if (newFraction < 0) {
                newFraction -= 0.5;
            }
        }

        // On the first page only forward drags count, on the last page only backward ones. In a
        // one-page story the first branch wins.
        if (!isPage(mCurrentPage - 1)) {
            // Prevent you from sliding to the left of the cover page -> only slide forward
            setPageTurnFraction(clamp(newFraction, 0, 1));
        } else if (!isPage(mCurrentPage + 1)) {
            // Prevent you from sliding past the end, slide back only
            setPageTurnFraction(clamp(newFraction, -1, 0));
        } else {
            setPageTurnFraction(clamp(newFraction, -1, 1));
        }
    }

    @Override
    public void onTap(MotionEvent event) {
        float width = mContainer.getWidth();

        float pageTurnZoneWidth = getResources().getDimension(R.dimen.fragment_reader_page_turn_zone_width);
        // Taps within the turn-zone width of the left or right edge turn pages when a neighbour
        // exists. Any other tap, including an edge tap with no page beyond it, goes to the
        // manager.
        if (event.getX() < pageTurnZoneWidth && isPage(mCurrentPage - 1)) {
            animateToPageView(mCurrentPage - 1);
        } else if (event.getX() > width - pageTurnZoneWidth && isPage(mCurrentPage + 1)) {
            animateToPageView(mCurrentPage + 1);
        } else {
            mReadingExperienceManager.onScreenCenterTapped();
        }
    }

    @Override
    public void onTouchStarted() {
        // A touch during a turn cancels the animation and settles on its destination, so the new
        // pan starts from a stacked page. The call to onPanChanged(0) then sets the fraction to 0.
        if (mPageTurnAnimation != null) {
            mPageTurnAnimation.cancel();
            mPageTurnAnimation = null;
            goToPageView(mDestinationPage);
        }

        onPanChanged(0.f);
    }

    public float getPageTurnFraction() {
        return mPageTurnFraction;
    }

    /**
     * Sets the page turn fraction. -1 means scrolled fully onto the previous page,
     * 0 means no page turn; 1 means scrolled fully onto the next page
     */
    public void setPageTurnFraction(float pageTurnFraction) {
        // Piles are updated only when the value changes. Because NaN is unequal to every value, a
        // NaN stored fraction always lets the next value through.
        if (pageTurnFraction != mPageTurnFraction) {
            mPageTurnFraction = pageTurnFraction;

            mPagePileLeft.applyFraction(pageTurnFraction);
            mPagePileRight.applyFraction(pageTurnFraction);
        }
    }

    /**
     * Both piles always receive the same calls, so one implementation can draw a half or a whole
     * page, and another can ignore every call.
     */
    interface PagePile {
        void showPage(int index);

        void applyFraction(float fraction);

        void setTopPage(int index);

        void setBottomPage(int index);

        void tapCurrent(MotionEvent event);

        void hideAll();
    }

    /**
     * Holds up to three page views in one holder, plus a fade shadow and a turn shadow. After
     * showPage the stacking from back to front is: bottom, fadeShadow, current, turnShadow, top.
     */
    private class PageHolderPile implements PagePile {
        static final float ZERO_FRACTION = 0f;
        static final float FULL_FRACTION = 1.0f;
        static final float ORIGIN_FRACTION = 0.0f;

        BasePageView topView;
        BasePageView currentView;
        BasePageView bottomView;
        final ViewGroup holder;
        final ShadowView fadeShadow;
        final ShadowView turnShadow;

        final PageLayoutKind kind;

        PageHolderPile(ViewGroup holder, PageLayoutKind kind) {
            super();

            this.holder = holder;
            this.kind = kind;

            fadeShadow = new ShadowView(getActivity());
            turnShadow = new ShadowView(getActivity());

            holder.addView(fadeShadow, LayoutHelper.fillRelativeLayout());
            holder.addView(turnShadow, LayoutHelper.fillRelativeLayout());
        }

        /**
         * A HashSet, so a view that fills more than one slot is counted once; showPage compares
         * these sets to decide which views to add or remove.
         */
        private Set<BasePageView> getAttachedViews() {
            Set<BasePageView> attached = new HashSet<BasePageView>();
            if (bottomView != null) {
                attached.add(bottomView);
            }
            if (currentView != null) {
                attached.add(currentView);
            }
            if (topView != null) {
                attached.add(topView);
            }
            return attached;
        }

        @Override
        public void hideAll() {
            // Only runs layoutPage on the three slots; null slots are ignored there.
            layoutPage(bottomView);
            layoutPage(currentView);
            layoutPage(topView);
        }

        @Override
        public void tapCurrent(MotionEvent event) {
            // Reuses the given event, changing its action, to send a down and then an up to the
            // current page view.
            event.setAction(MotionEvent.ACTION_DOWN);
            currentView.dispatchTouchEvent(event);

            event.setAction(MotionEvent.ACTION_UP);
            currentView.dispatchTouchEvent(event);
        }

        /**
         * At zero alpha the view becomes INVISIBLE and its alpha is left unchanged; any other
         * value makes it VISIBLE with that alpha.
         */
        private void setViewAlpha(@Nullable View v, float alpha) {
            if (v != null) {
                if (alpha == ZERO_FRACTION) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                    v.setAlpha(alpha);
                }
            }
        }

        /**
         * The alpha argument only decides visibility. The rotation is -direction·90°·progress: at
         * progress 0.5 a right-side page turns to -45° and a left page to +45°, and at 1 the page
         * is edge-on.
         */
        private void setViewRotation(@Nullable View v, float alpha, float rotationProgressFraction) {
            if (v != null) {
                if (alpha == ZERO_FRACTION) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                    float direction = 1f;
                    if (isLeftLayout()) {
                        direction = -1f;
                    }

                    v.setRotationY(-direction * 90f * rotationProgressFraction);
                }
            }
        }

        @Override
        public void applyFraction(float fraction) {
            // Flip the input fraction around so the styling assumes the view is coming from the left
            if (kind == PageLayoutKind.LEFT) {
                fraction *= -1;
            }

            // There are four bands. Above 0.5, only the bottom page shows. Between 0 and 0.5, the
            // current page turns over the bottom page: at 0.25, currentAlpha is 0.5, the fade
            // shadow has alpha 0.5 and the page is at 45°. Between -0.5 and 0, the current page
            // lies flat; 0 is the resting state. From -0.5 down to -1, the top page turns in.
            if (fraction > 0.5) {
                // Underneath: Shown  Page and Top: Invisible
                setViewRotation(bottomView, FULL_FRACTION, 0);
                setViewAlpha(fadeShadow, ZERO_FRACTION);
                setViewAlpha(currentView, ZERO_FRACTION);
                setViewAlpha(turnShadow, ZERO_FRACTION);
                setViewAlpha(topView, ZERO_FRACTION);
            } else if (fraction > 0) {
                // Underneath: Shown  Page: Turning away
                float currentAlpha = (fraction * 2);

                setViewRotation(bottomView, FULL_FRACTION, 0);
                setViewAlpha(fadeShadow, FULL_FRACTION - currentAlpha);
                setViewRotation(currentView, FULL_FRACTION, currentAlpha);
                setViewAlpha(turnShadow, ZERO_FRACTION);
                setViewAlpha(topView, ZERO_FRACTION);
            } else if (fraction > -.5) {
                // Page: Shown  Top: Invisible
                setViewAlpha(bottomView, ZERO_FRACTION);
                setViewAlpha(fadeShadow, ZERO_FRACTION);
                setViewRotation(currentView, FULL_FRACTION, ORIGIN_FRACTION);
                setViewAlpha(turnShadow, ZERO_FRACTION);
                setViewAlpha(topView, ZERO_FRACTION);
            } else {
                // Page: Shown  Top: Turning in
                final float progress = -2 * (fraction + 0.5f);

                setViewAlpha(bottomView, ZERO_FRACTION);
                setViewAlpha(fadeShadow, ZERO_FRACTION);
                setViewRotation(currentView, FULL_FRACTION, ORIGIN_FRACTION);
                setViewAlpha(turnShadow, progress);
                setViewRotation(topView, FULL_FRACTION, (1 - progress));
            }
        }

        @Override
        public void setBottomPage(int index) {
            // Inserted at index 0, so the bottom view sits behind every other child, including the
            // shadows.
            BasePageView selected = obtainPageView(index);

            if (bottomView != selected) {
                if (bottomView != null) {
                    holder.removeView(bottomView);
                }

                bottomView = selected;
                holder.addView(bottomView, 0);
            }
        }

        @Override
        public void setTopPage(int index) {
            // Appended last, so the top view sits above every other child.
            BasePageView selected = obtainPageView(index);

            if (topView != selected) {
                if (topView != null) {
                    holder.removeView(topView);
                }

                topView = selected;
                holder.addView(topView);
            }
        }

        @Override
        public void showPage(int currentPage) {
            // Only a RIGHT or COMBINED pile reacts, so the sound and the analytics event fire once
            // per settle. They fire again whenever the reader settles on the last page, including
            // after a pan that springs back there.
            boolean isEnding = currentPage == mReadingExperienceManager.getPageCount() - 1;
            if (isEnding && kind != PageLayoutKind.LEFT) {
                broadcastEndMusic();
                reportEndingView();
            }

            // The slots are diffed against the old ones. Views kept in any role stay attached;
            // views dropped get removeView and onDetach; new views get onAttach and are then
            // added.
            final Set<BasePageView> oldViews = getAttachedViews();

            BasePageView newBottom = null;
            BasePageView newTop = null;

            // In a right or combined pile, the bottom is the next page, revealed under the turning
            // page, and the top is the previous page, which turns in over it. A LEFT pile reverses
            // both.
            int indexOfBottom = currentPage + (isLeftLayout() ? -1 : 1);
            if (isPage(indexOfBottom)) {
                newBottom = obtainPageView(indexOfBottom);
            }

            // The slot fields still hold the old views here, so obtainPageView can reuse them. The
            // fields must only be reassigned after all three lookups.
            BasePageView newCurrent = obtainPageView(currentPage);

            int indexOfTop = currentPage + (isLeftLayout() ? 1 : -1);
            if (isPage(indexOfTop)) {
                newTop = obtainPageView(indexOfTop);
            }

            this.bottomView = newBottom;
            this.currentView = newCurrent;
            this.topView = newTop;

            Set<BasePageView> newViews = getAttachedViews();
            for (BasePageView oldView : oldViews) {
                if (!newViews.contains(oldView)) {
                    holder.removeView(oldView);
                    oldView.onDetach();
                }
            }

            for (BasePageView newView : newViews) {
                if (!oldViews.contains(newView)) {
                    newView.onAttach();
                    holder.addView(newView);
                }
            }

            // Restores the front-to-back order after adds and removes, which may have changed the
            // child order.
            fadeShadow.bringToFront();
            if (currentView != null) {
                currentView.bringToFront();
            }

            turnShadow.bringToFront();
            if (topView != null) {
                topView.bringToFront();
            }
        }

        /**
         * Collect PageView for the given page index.
         * If there is an existing view in the pile, that's returned;
         * if not, this method grabs its internal page and makes up view
         */
        private BasePageView obtainPageView(int index) {
            // The page is fetched even when an existing view is reused.
            Page page = mReadingExperienceManager.getPage(index);
            BasePageView pageView;

            if (bottomView != null && bottomView.index == index) {
                pageView = bottomView;
            } else if (currentView != null && currentView.index == index) {
                pageView = currentView;
            } else if (topView != null && topView.index == index) {
                pageView = topView;
            } else {
                // The pile didn't contain a view for the page. So, make one:
                if (page instanceof Cover) {
                    // Only Cover, StoryPage and PostStoryPage are handled; any other page type
                    // throws.
                    pageView = new CoverView(getActivity(), mArtworkManager, (Cover) page, mReadingExperienceManager, kind);
                } else if (page instanceof StoryPage) {
                    pageView = new PageView(getActivity(), (StoryPage) page, mArtworkManager, mAudioManager, mTextScale, mReadingExperienceManager, kind);
                } else if (page instanceof PostStoryPage) {
                    pageView = new PostStoryPageView(getReaderBaseActivity(), mImageLoader, mArtworkManager, (PostStoryPage) page, mReadingExperienceManager, kind);
                } else {
                    throw new RuntimeException("Don't know how to make a page view for " + page);
                }

                // The new view is sized right away, even if the holder has no size yet;
                // onDidLayOutFirstTime sizes it again later.
                pageView.index = index;
                layoutPage(pageView);
            }

            return pageView;
        }

        private void reportEndingView() {
            Map<String, Object> endReport = new HashMap<String, Object>();

            // The event carries the story's id and title.
            endReport.put("ID", mReadingExperienceManager.getStoryId());
            endReport.put("Title", mReadingExperienceManager.getStoryTitle());

            AnalyticsTracker.getInstance().trackEvent("Read Ending View", endReport);
        }

        private void layoutPage(BasePageView pageView) {
            // Size the page to the holder and set up its pivot for the turn rotation.
            if (pageView != null) {
                int height = holder.getHeight();
                int width = holder.getWidth();

                if (isLandscape() && pageView.shouldPillarbox()) {
                    // Landscape pages that ask for pillarboxing keep the full holder height and
                    // take width = height × CANONICAL_PAGE_RATIO.
                    width = (int) Math.floor(holder.getHeight() * CANONICAL_PAGE_RATIO);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                // Left pages are pushed against the holder's right edge so that they meet the
                // spine.
                if (isLeftLayout()) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                pageView.setLayoutParams(params);
                // A camera distance of 30 times the holder width keeps the perspective of the Y
                // rotation mild.
                pageView.setCameraDistance(holder.getWidth() * 30);

                // The pivot sits on the spine edge and is vertically centred. Height/2 uses
                // integer division.
                pageView.setPivotY(height / 2);
                pageView.setPivotX(isLeftLayout() ? width : 0);
            }
        }

        private boolean isLeftLayout() {
            return kind == PageLayoutKind.LEFT;
        }
    }

    /**
     * Used as the left pile in portrait; every call is ignored.
     */
    private class NoOpPagePile implements PagePile {
        @Override
        public void applyFraction(float fraction) {
        }

        @Override
        public void setBottomPage(int index) {
        }

        @Override
        public void setTopPage(int index) {
        }

        @Override
        public void showPage(int index) {
        }

        @Override
        public void hideAll() {
        }

        @Override
        public void tapCurrent(MotionEvent event) {
        }
    }

    private float clamp(float value, float min, float max) {
        // For example, clamp(1.3, -1, 1) gives 1 and clamp(-0.2, 0, 1) gives 0.
        return Math.max(min, Math.min(max, value));
    }

    private boolean isPage(int index) {
        // Valid indices run from 0 to pageCount-1. With zero pages none is valid.
        return index < mReadingExperienceManager.getPageCount() && index >= 0;
    }

    private boolean isLandscape() {
        return mIsLandscape;
    }

    private void broadcastEndMusic() {
        // Stops and resets any earlier playback, ignoring its errors, then plays the raw end-music
        // resource. The resource is loaded asynchronously and started once prepared.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            } catch (Exception e) {
            }

            AssetFileDescriptor afd = null;
            try {
                afd = getResources().openRawResourceFd(R.raw.theendmusic);
                if (afd == null) {
                    return;
                }
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
            } finally {
                // The descriptor is closed after setDataSource in every case, whether or not
                // preparation succeeded.
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                    }
                }
            }

            // The listener is set after prepareAsync has been called, and it starts the field
            // player rather than the player passed to the callback.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mVideoPlayers) {
                    try {
                        if (mVideoPlayers != null) {
                            mMediaPlayer.start();
                        }
                    } catch (IllegalStateException e) {
                    }
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Setting the field to null makes broadcastEndMusic do nothing afterwards; the field is
        // cleared even if release throws.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } finally {
                mMediaPlayer = null;
            }
        }
    }
}
