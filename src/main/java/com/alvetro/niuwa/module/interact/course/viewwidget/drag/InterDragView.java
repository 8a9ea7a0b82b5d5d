/*
 * Lets the user drag tagged child images onto target items and scores the placement through a
 * separate controller. A ViewDragHelper receives all touches, and DragCallback chooses which child
 * may be captured and where it may move. On release, DragCallback asks DragViewCtrlr for the
 * target under the child and whether that target is full, then slides the child to the target's
 * center or back to its origin, swapping thumbnails and playing a sound. A background
 * HandlerThread runs a repeating shake of idle draggable children and the scale-up and scale-down
 * of the captured child, posting each view change back to the UI thread. Call setDragViewCtrlr and
 * setFolderName before the user can drag, because release handling and image loading use them;
 * detaching from the window quits the thread.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.drag;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.common.util.AndroidVersion;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.base.InterBaseView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Layout whose draggable children can be dropped onto target items.
 * Idle draggable children shake periodically; a captured child is scaled up
 * and scaled back down on release.
 */

public class InterDragView extends InterBaseView implements IDragView {

    private static final String TAG = InterDragView.class.getSimpleName();
    /**
     * The value is multiplied by the screen density in init, so at density 2.0 the helper's
     * minimum fling velocity is 2000 pixels per second.
     */
    private static final int MIN_FLING_VELOCITY = 1000;

    // Drag Callback for view interactive drag & drop
    private DragCallback mDragCallback;
    /**
     * Created in init with a sensitivity of 2.0; all touch interception, dragging and settling go
     * through it.
     */
    private ViewDragHelper mDragHelper;
    /**
     * Counts the position changes seen while the helper is in STATE_DRAGGING during the current
     * gesture and is reset to 0 at the end of onViewReleased; zero means the child was released
     * without being moved.
     */
    private int mDragCount;
    /**
     * Subfolder under InteractLessonPresenter.PATH_PREFIX that holds this lesson's thumbnails and
     * sounds; it stays null until setFolderName is called.
     */
    private String mFolderName;

    /**
     * Held weakly so this view does not keep the listener alive.
     */
    private WeakReference<InteractListener> mListenerRef;

    /**
     * Several drag callbacks use this without a null check, so it must be set before the first
     * drag.
     */
    private DragViewCtrlr mDragViewCtrlr;
    private AnimHandlerThread mCHandlerThread;
    /**
     * Runs on the animation thread's looper, and the thread object itself is its Handler.Callback.
     */
    private Handler mAnimHandler;
    /**
     * Message codes handled by AnimHandlerThread.handleMessage.
     */
    static final int MSG_START_SHAKE    = 0x1000;
    static final int MSG_START_CHILD_SHAKE = 0x1001;
    static final int MSG_STOP_SHAKE     = 0x1002;
    static final int MSG_SCALE_UP       = 0x1003;
    static final int MSG_SCALE_DOWN     = 0x1004;

    /**
     * Recycled in onDetachedFromWindow if it is still live.
     */
    Bitmap mTransBmp;

    private class DragCallback extends ViewDragHelper.Callback {

        private final String mTag = DragCallback.class.getSimpleName();
        /**
         * Mirrors the helper's drag state through onViewDragStateChanged; the animation thread
         * reads it to skip shaking while a child is dragged or settling.
         */
        private int mState = ViewDragHelper.STATE_IDLE;

        private boolean isIdle() {
            return mState == ViewDragHelper.STATE_IDLE;
        }

        private boolean isDragging() {
            return mState == ViewDragHelper.STATE_DRAGGING;
        }

        private boolean isSettling() {
            return mState == ViewDragHelper.STATE_SETTLING;
        }

        private void setState(int state) {
            mState = state;
        }

        @Override
        public int getOrderedChildIndex(int index) {
            return super.getOrderedChildIndex(index);
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Capture happens only when the helper is idle and the child's tag is a draggable
            // item, so only one child moves at a time.
            boolean enabled = false;
            InteractWidgetItem item = (InteractWidgetItem)child.getTag();
            if (isIdle() && item != null && item.draggable) {
                // Moves the view's frame back to the position its layout margins record before
                // dragging starts, then cancels pending shakes and enlarges the child.
                restoreLayoutMargins(child);
                stopVibrate();
                scaleUp(child);
                enabled = true;
            }
            return enabled;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            InteractWidgetItem item = (InteractWidgetItem)child.getTag();
            // Keeps top between the top padding and the parent height minus the child's height
            // less its bottom padding: with a parent 800 high and a child 100 high with 10 bottom
            // padding, top is limited to 710. For any other child it returns top minus dy, the
            // current top, so the view does not move.
            return (item != null && item.draggable ? Math.min(Math.max(top, getPaddingTop()),
                    getHeight() - (child.getHeight()-child.getPaddingBottom())) : top - dy);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            InteractWidgetItem item = (InteractWidgetItem)child.getTag();
            // Limits left to the range from the left padding to width minus the child width: a
            // 100-wide child in a 600-wide parent stops at 500. A child that is not draggable
            // keeps its current left.
            return (item != null && item.draggable ? Math.min(Math.max(left, getPaddingLeft()),
                    getWidth() - child.getWidth()) : left - dx);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            setState(state);
            handleStateChange(state);
        }

        /**
         * True when the current gesture has produced no drag movement, which selects the item's
         * own sound instead of the success or fail sound.
         */
        public boolean hasNoDraggedItems() {
            return mDragCount == 0;
        }

        /**
         * Hook for per-state handling; currently does nothing.
         */
        private void handleStateChange(int state) {
            switch (state) {
                case ViewDragHelper.STATE_DRAGGING:
                    break;
                case ViewDragHelper.STATE_SETTLING:
                    break;
                case ViewDragHelper.STATE_IDLE:
                    break;
            }
        }

        /**
         * Item is released to one target: updates the thumbnails and settles
         * the item at the center of the target.
         * @param releaseChild is the drag item
         * @param dstItem is the target item
         */
        void onItemReleasedToTarget(View releaseChild, InteractWidgetItem dstItem) {
            // When dstItem is the target the item already holds, the thumbnails are first restored
            // and then set to selected again, so the end state stays selected.
            InteractWidgetItem item = (InteractWidgetItem)releaseChild.getTag();
            if (item != null) {

                if (item.curTar != null) {
                    restoreThumbs((ImageView) releaseChild, item, item.curTar);
                    item.curTar = null;
                }

                item.curTar = dstItem;
                if (item.curTar != null) {
                    updateThumbsSelected((ImageView) releaseChild, item, item.curTar);
                }

                // Centers the child on the target: a target at x 200 with width 120 and a child 80
                // wide gives 200 + 60 - 40 = 220.
                final int finalLeft =
                        dstItem.absPos.x+(dstItem.size.x)/2-(releaseChild.getWidth()/2);
                final int finalTop = dstItem.absPos.y+(dstItem.size.y)/2-(releaseChild.getHeight()/2);

                // Starts the settle animation, which computeScroll then continues; invalidate
                // triggers the first computeScroll.
                mDragHelper.smoothSlideViewTo(releaseChild, finalLeft, finalTop);
                invalidate();

                // success sound after a drag, otherwise the item's own sound
                if (!hasNoDraggedItems()) {
                    mDragViewCtrlr.startPlaySuccessMusic();
                } else {
                    mDragViewCtrlr.startPlayMediaDuringDraging(item.sound);
                }
            }
        }

        private void updateThumbsSelected(ImageView releaseChild, InteractWidgetItem srcItem,
                                          InteractWidgetItem dstItem) {
            // Shows the selected thumbnail on the dragged child and on the target's attached view;
            // the attached view is looked up by id among this layout's descendants and is skipped
            // if it is not found.
            loadItemImage(releaseChild, srcItem.getItemThumbSelected());

            ImageView dstIv = (ImageView) findViewById(dstItem.attachedViewId);
            if (dstIv != null) {
                loadItemImage(dstIv, dstItem.getItemThumbSelected());
            }

            loadItemImage(releaseChild, srcItem.getItemThumbSelected());
        }

        private void restoreThumbs(ImageView child, InteractWidgetItem srcItem,
                                   InteractWidgetItem dstItem) {
            // Puts the target's attached view back to its normal thumbnail and leaves the dragged
            // child showing its normal thumbnail.
            loadItemImage(child, srcItem.getItemThumbSelected());

            ImageView dstIv = (ImageView) findViewById(dstItem.attachedViewId);
            if (dstIv != null) {
                loadItemImage(dstIv, dstItem.getItemThumbNormal());
            }

            loadItemImage(child, srcItem.getItemThumbNormal());
        }

        private Bitmap createTransBitmap(int width, int height) {
            // Creates a fully transparent ARGB_4444 bitmap and keeps it in mTransBmp so that
            // recycleBmp can free it.
            mTransBmp =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(mTransBmp);
            canvas.drawColor(Color.TRANSPARENT);
            return mTransBmp;
        }

        private void loadItemImage(ImageView imageView, String imgName) {
            // load the image from the lesson folder on disk
            ImageLoader.getInstance().displayImage("file://" + InteractLessonPresenter.PATH_PREFIX + File.separator
                    + mFolderName + File.separator + imgName,
                    imageView, ImageOptionsProvider.getInstance().getDisplayOptions());
        }

        /**
         * Item is released to wrong place, mainly return it to original place
         */
        void resetItemPosition(ImageView child) {
            // Detaches the item from any target, restoring the thumbnails, and slides the child
            // back to its stored absolute position.
            InteractWidgetItem item = (InteractWidgetItem)child.getTag();
            if (item != null) {

                // check any binding with ongoing item
                if (item.curTar != null) {
                    restoreThumbs(child, item, item.curTar);
                    item.curTar = null;
                }

                // rollback to original position
                mDragHelper.smoothSlideViewTo(child, item.absPos.x, item.absPos.y);
                invalidate();

                // fail sound after a drag, otherwise the item's own sound
                if (!hasNoDraggedItems()) {
                    mDragViewCtrlr.startPlayFailMusic();
                } else {
                    mDragViewCtrlr.startPlayMediaDuringDraging(item.sound);
                }
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Called for every frame of both the drag and the settle that follows, so the target
            // and origin checks below fire when the settle animation arrives.
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            // A draggable result implies the tag is a non-null item, so item is not null after
            // this line.
            if (!isDraggable(changedView)) return;

            InteractWidgetItem item = (InteractWidgetItem)changedView.getTag();

            // start to play audio during this time, continuous play while operating
            if (mDragViewCtrlr != null && isDragging()) {
                mDragViewCtrlr.startPlayMediaDuringDraging(item.sound);
            }

            // handle state change
            handleStateChange(mState);

            // count position changes while dragging
            if (mState == ViewDragHelper.STATE_DRAGGING) {
                // Only movement caused by the finger is counted; settle frames do not count.
                mDragCount++;
            }

            if (item != null) {
                // attached item: keep its position once it reaches the target
                if (item.curTar != null) {
                    // Once the controller reports the child has reached its target, the position
                    // is written into the margins so the next layout pass keeps the view there
                    // instead of moving it back to its old margins.
                    if (mDragViewCtrlr.isItemSlideToDstPosition(changedView)) {
                        mDragViewCtrlr.onDragItemToDst(changedView);
                        saveCurrentPosition(changedView);
                        mDragViewCtrlr.checkResultList();
                    }
                } else {
                    // Every move of an unattached item reports onResetDragItemPos; only arrival at
                    // the origin also rewrites the margins.
                    if (mDragViewCtrlr.isItemResetToOriginalPosition(changedView)) {
                        mDragViewCtrlr.onResetDragItemPos(changedView);
                        snapToOriginPosition(changedView);
                    } else {
                        mDragViewCtrlr.onResetDragItemPos(changedView);
                    }
                }
            }
        }

        private void restoreLayoutMargins(View child) {
            // Assumes the child uses RelativeLayout.LayoutParams, because the cast has no check.
            RelativeLayout.LayoutParams rl =
                    (RelativeLayout.LayoutParams) child.getLayoutParams();
            if (rl != null) {
                child.setLeft(rl.leftMargin);
                child.setTop(rl.topMargin);

                child.requestLayout();
            }
        }

        /**
         * Stores the item's original absolute position as left and top margins with zero right and
         * bottom margins, so layout keeps the child at its origin.
         */
        private void snapToOriginPosition(View child) {
            InteractWidgetItem item = (InteractWidgetItem)child.getTag();
            if (item != null) {
                int left = item.absPos.x;
                int top = item.absPos.y;
                RelativeLayout.LayoutParams rl =
                        (RelativeLayout.LayoutParams) child.getLayoutParams();
                if (rl != null) {
                    rl.setMargins(left, top, 0, 0);
                    child.setLayoutParams(rl);
                    child.requestLayout();
                }
            }
        }

        /**
         * Copies the child's current frame position into its left and top margins.
         */
        private void saveCurrentPosition(View child) {
            int left = child.getLeft();
            int top = child.getTop();
            RelativeLayout.LayoutParams rl =
                    (RelativeLayout.LayoutParams) child.getLayoutParams();

            if (rl != null) {
                rl.setMargins(left, top, 0, 0);
                child.setLayoutParams(rl);
                child.requestLayout();
            }
        }

        private boolean isDraggable(View child) {
            boolean draggable = false;
            if (child != null) {
                InteractWidgetItem item = (InteractWidgetItem)child.getTag();
                if (item != null) {
                    draggable = item.draggable;
                }
            }
            return draggable;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            if (!isDraggable(releasedChild)) {
                // non-draggable item: just play its sound
                if (releasedChild != null) {
                    InteractWidgetItem item = (InteractWidgetItem) releasedChild.getTag();
                    if (item != null && mDragViewCtrlr != null) {
                        mDragViewCtrlr.startPlayMediaDuringDraging(item.sound);
                    }
                }
                return;
            }

            // The controller decides which target, if any, the released child is over.
            InteractWidgetItem dstItem = mDragViewCtrlr.getTargetItem(releasedChild);
            if (dstItem != null) {
                InteractWidgetItem item = (InteractWidgetItem) releasedChild.getTag();
                // capacity is full and item is proper located
                boolean capacityFull = mDragViewCtrlr.ifTargetCapacityFull(dstItem.id);
                // With a full target, an item that already has a target settles back onto its own
                // current target, which may differ from dstItem; an unattached item goes back to
                // its origin.
                if (capacityFull) {
                    // Full capacity and attached to released item
                    if (item != null && item.curTar != null) {
                        onItemReleasedToTarget(releasedChild, item.curTar);
                    } else {
                        // Full capacity and wrong pos/unattached to released item
                        resetItemPosition((ImageView) releasedChild);
                    }
                } else {
                    // The controller is told the item has left its previous target before the item
                    // is attached to the new one.
                    if (item != null && item.curTar != null) {
                        // detach from the previous target first
                        mDragViewCtrlr.onResetDragItemPos(releasedChild);
                    }
                    // capacity is not full, or it's not bonded to any target
                    onItemReleasedToTarget(releasedChild, dstItem);
                }
            } else {
                // released to wrong position
                resetItemPosition((ImageView) releasedChild);
            }
            // scale down & start vibrate
            startVibrate();
            scaleDown(releasedChild);
            // Resetting here makes the next gesture start counting from zero.
            mDragCount = 0;
        }

    }

    public InterDragView(Context context) {
        // Both shorter constructors pass through to the three-argument one, so init always runs.
        this(context, null);
    }

    public InterDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setDragViewCtrlr(DragViewCtrlr dragViewCtrlr) {
        this.mDragViewCtrlr = dragViewCtrlr;
    }

    public InterDragView setInteractListener(InteractListener interactListener) {
        mListenerRef = new WeakReference<>(interactListener);
        return this;
    }

    public InterDragView setFolderName(String folderName) {
        mFolderName = folderName;
        return this;
    }

    /**
     * Sets up the drag helper, starts the animation thread and registers a one-time layout
     * listener that starts the first shake.
     */
    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mDragCallback = new DragCallback();
        mDragHelper = ViewDragHelper.create(this, 2.0f, mDragCallback);

        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY*density);

        mCHandlerThread = new AnimHandlerThread(this);
        mCHandlerThread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is usable right away.
        mAnimHandler = new Handler(mCHandlerThread.getLooper(),mCHandlerThread);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Starts the shake only after the first layout pass, then removes the listener
                // using the API available on the running platform.
                startVibrate();

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Cancels the drag on ACTION_UP/ACTION_CANCEL and lets the drag helper
     * decide whether to intercept.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Cancelling on up or cancel resets the helper's gesture state before it decides whether
        // to intercept.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDragHelper.cancel();
                break;
            default:
                break;
        }

        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    // all touch events are consumed by the drag helper
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps delivering the rest of the gesture here, even when the touch began
        // on no child.
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // continue settling the released view
        if (mDragHelper.continueSettling(true)) {
            // Schedules another computeScroll for each frame until the settle finishes.
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onMatchResult(String jumpId) {
        // Forwarded only while the listener is still reachable through the weak reference.
        if (mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onGainResult(jumpId);
        }
    }

    @Override
    public void reportScore(String id, String score, String type) {
        if (mListenerRef != null && mListenerRef.get() != null) {
        }
    }

    @Override
    public Context getCurrentContext() {
        return getContext();
    }

    @Override
    public String getDragDuringMusic(String sound) {
        return InteractLessonPresenter.PATH_PREFIX + File.separator
                + mFolderName + File.separator + sound;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation thread and frees the bitmap when the view leaves the window.
        quitThread();
        recycleBmp();
    }

    private void quitThread() {
        boolean alive = mCHandlerThread.isAlive();
        try {
            if (alive) {
                // Drops pending shake and scale messages first; quitSafely on JELLY_BEAN_MR2 and
                // later lets messages that are already due finish, while quit discards them all.
                // Any exception is ignored.
                mAnimHandler.removeCallbacksAndMessages(null);
                if (AndroidVersion.isJellyBeanMr2OrLater()) {
                    mCHandlerThread.quitSafely();
                } else {
                    mCHandlerThread.quit();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void recycleBmp() {
        if (mTransBmp != null && !mTransBmp.isRecycled()) {
            try {
                mTransBmp.recycle();
            } catch (Exception ignored) {
            }
        }
    }

    // applies the end scale on the UI thread
    private void scale(final View view, final float begin, final float end) {
        // Called from the animation thread, so the scale change is posted to the view's UI thread
        // queue; the end value is set at once, with no animation.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.removeCallbacks(this);
                view.setScaleX(end);
                view.setScaleY(end);
            }
        });
    }

    private void startChildVibrate() {
        // Runs on the animation thread and queues one child-shake message for each current child;
        // the handler then skips children that are not draggable.
        for (int i=0; i<getChildCount(); i++) {
            final View child = getChildAt(i);
            Message childMsg = mAnimHandler.obtainMessage(MSG_START_CHILD_SHAKE);
            childMsg.obj = child;
            childMsg.sendToTarget();
        }
    }

    public void releaseMediaPlay() {
        if (mDragViewCtrlr != null)
            mDragViewCtrlr.releaseMeidaPlayer();
    }

    public void startVibrate() {
        // The first shake round happens 2000 ms after this call.
        mAnimHandler.sendEmptyMessageDelayed(MSG_START_SHAKE, 2000);
    }

    public void stopVibrate() {
        // Removes only the pending start-shake messages; a rotation that is already running
        // finishes on its own.
        mAnimHandler.sendEmptyMessage(MSG_STOP_SHAKE);
    }

    public void scaleUp(View view) {
        // The captured child is enlarged to 1.3 times its size on the UI thread.
        Message msg = mAnimHandler.obtainMessage(MSG_SCALE_UP);
        msg.obj = view;
        mAnimHandler.sendMessage(msg);
    }

    public void scaleDown(View view) {
        // The released child is set back to its normal 1.0 scale.
        Message msg = mAnimHandler.obtainMessage(MSG_SCALE_DOWN);
        msg.obj = view;
        mAnimHandler.sendMessage(msg);
    }


    /**
     * Handler thread that schedules the shake animation of the children
     * and the scale up / scale down of a dragged child.
     */
    static class AnimHandlerThread extends HandlerThread implements Handler.Callback {

        private static final String THREAD_NAME = "ANIM_THREAD";

        static final int ANIM_FLAG = 0x37;

        /**
         * Held weakly so the running thread does not keep a detached view alive.
         */
        public WeakReference<InterDragView> mViewRef;

        public AnimHandlerThread(InterDragView view) {
            super(THREAD_NAME);
            mViewRef = new WeakReference<InterDragView>(view);
        }

        private Animation createRotateAnimation(final View target) {
            // Swings from -15 to 15 degrees around the view's center; a repeat count of 5 with
            // REVERSE gives six passes back and forth.
            RotateAnimation rotateAnimation =
                    new RotateAnimation(
                            -15F,
                            15F,
                            Animation.RELATIVE_TO_SELF,
                            0.5F,
                            Animation.RELATIVE_TO_SELF,
                            0.5F);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setRepeatCount(5);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // fillAfter is false, so the transformation is dropped, and the view's
                    // rotation is also set back to 0 when the animation ends.
                    target.setRotation(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return rotateAnimation;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Once the view has been collected, every message is ignored.
            if (mViewRef == null || mViewRef.get() == null) return false;
            switch (msg.what) {
                case MSG_START_CHILD_SHAKE: {
                    // The animation is built on this thread but started through child.post on the
                    // UI thread, and it is skipped if the child already sits at its target or a
                    // drag is in progress.
                    final View child = (View) msg.obj;
                    InteractWidgetItem widget = (InteractWidgetItem) child.getTag();
                    if (widget != null && widget.draggable) {
                        final Animation objectAnimator =
                                createRotateAnimation(child);
                        child.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mViewRef.get().mDragViewCtrlr.isItemSlideToDstPosition(child)
                                        || !mViewRef.get().mDragCallback.isIdle()) {
                                    return;
                                }
                                child.removeCallbacks(this);
                                child.startAnimation(objectAnimator);
                            }
                        });
                    }
                }
                return true;
                case MSG_START_SHAKE: {
                    // retry shortly while a drag is in progress
                    if (!mViewRef.get().mDragCallback.isIdle()) {
                        if (mViewRef.get().mAnimHandler.hasMessages(MSG_START_SHAKE)) {
                            mViewRef.get().mAnimHandler.removeMessages(MSG_START_SHAKE);
                        }
                        mViewRef.get().mAnimHandler.sendEmptyMessageDelayed(MSG_START_SHAKE,500);
                    } else {
                        // When idle, every child is asked to shake and the next round is scheduled
                        // 2000 ms later, so the cycle repeats until MSG_STOP_SHAKE or the thread
                        // quits.
                        mViewRef.get().startChildVibrate();
                        mViewRef.get().mAnimHandler.sendEmptyMessageDelayed(MSG_START_SHAKE, 2000);
                    }
                }
                    return true;
                case MSG_STOP_SHAKE:
                    mViewRef.get().mAnimHandler.removeMessages(MSG_START_SHAKE);
                    return true;
                case MSG_SCALE_UP:
                    mViewRef.get().scale((View)msg.obj, 1.0f, 1.3f);
                    return true;
                case MSG_SCALE_DOWN:
                    mViewRef.get().scale((View)msg.obj, 1.3f, 1.0f);
                    return true;
                default:
            }
            return false;
        }
    }

}
