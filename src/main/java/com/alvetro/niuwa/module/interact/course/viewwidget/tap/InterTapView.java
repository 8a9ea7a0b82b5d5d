/*
 * Shows a set of tappable image items laid over the lesson video area and passes each tap to a
 * TapViewCtrlr. setData builds the controller and the adapter, then adds one ImageView per item,
 * placed by scaling the item's values to InteractLessonActivity's video width and height. On the
 * first global layout, the normal thumbnails are loaded from the lesson folder, and that listener
 * then removes itself. Each tap plays a sound, asks the controller whether the item is now chosen,
 * and swaps between the selected and normal thumbnails. When the controller reports a full match,
 * the jump id reaches the InteractListener after a short delay.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.tap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;
import com.alvetro.niuwa.logic.network.http.entity.TapWidget;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivity;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.base.InterBaseView;
import com.alvetro.niuwa.module.interact.course.viewwidget.tap.adapter.TapViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class InterTapView extends InterBaseView implements ITapView {

    private static final String TAG = InterTapView.class.getSimpleName();

    /**
     * Receives the jump id from onMatchResult. While it is null, results are dropped.
     */
    private InteractListener mInteractListener = null;

    /**
     * Created in setData. Until then it is null, so taps are ignored and releaseSoundRes does
     * nothing.
     */
    private TapViewCtrlr mCtrlr;
    private TapViewAdapter adapter;

    /**
     * Subfolder under InteractLessonPresenter.PATH_PREFIX that holds the item thumbnails. Set it
     * before setData, because setData hands the current value to the adapter.
     */
    private String mFolderName;

    /**
     * Both margins are read from the view's styleable attributes in init, with 0 as the default,
     * and can be changed later through their setters.
     */
    private int mLeftMargin;
    private int mBottomMargin;
    /**
     * One instance is shared by every item listener, so the fast-click check covers taps on
     * different items, not just repeats on one item.
     */
    private ClickManager mClickManager = new ClickManager();

    public InterTapView(Context context) {
        this(context, null);
    }

    public InterTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The styleable array must be recycled after reading. Recycling returns it to the
        // framework, so it is done as soon as the two margins are copied out.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.InterTapView);
        mLeftMargin = arr.getInteger(4, 0);
        mBottomMargin = arr.getInteger(0, 0);
        arr.recycle();
        // Thumbnail loading waits for the first layout pass. Only children added before that pass
        // get their images, so setData should run before the view is first laid out.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                startLoadImageView();
                // removeOnGlobalLayoutListener exists only from API 16. Older versions need the
                // older method name. Removing the listener keeps later layouts from reloading the
                // images.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * For each adapter position, this builds layout params scaled to wid by hgt, inflates the item
     * view, and attaches a click listener that keeps the position and the view's default tag.
     * Existing children are not removed, so each call adds another full set of items.
     */
    private void renderView(int wid, int hgt) {
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                RelativeLayout.LayoutParams fl = adapter.getLayoutParams(i, wid, hgt);
                View itemView = adapter.getView(i, this);
                // The default tag holds the item id set by TapViewAdapter.getView. A null id makes
                // toString throw here.
                itemView.setOnClickListener(new TapItemClickListener(i, itemView.getTag().toString()));
                addView(itemView, fl);
            }
        }
    }

    /**
     * The controller is created first, because its constructor loads the tap sound through
     * getCurrentContext. The items are then laid out in video coordinates. For example, X 0.25
     * with a video width of 800 gives a left margin of 200.
     */
    public void setData(TapWidget data) {
        mCtrlr = new TapViewCtrlr(this, data);
        adapter = new TapViewAdapter(data, getContext());
        adapter.setFolderName(mFolderName);
        renderView(InteractLessonActivity.getVideoW(), InteractLessonActivity.getVideoH());
    }

    private void startLoadImageView() {
        int n = getChildCount();
        for (int i = 0; i < n; ++i) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                InteractWidgetItem interactWidgetItem = (InteractWidgetItem) view.getTag(R.id.item);
                if (interactWidgetItem != null) {
                    ImageLoader.getInstance().displayImage("file://" + InteractLessonPresenter.PATH_PREFIX + File.separator + mFolderName + File.separator + interactWidgetItem.getItemThumbNormal(), (ImageView) view, ImageOptionsProvider.getInstance().getLocalImageOptions());
                }
            }
        }
    }

    /**
     * Returns this, so it can be chained with setFolderName.
     */
    public InterTapView setInteractListener(InteractListener interactListener) {
        this.mInteractListener = interactListener;
        return this;
    }

    public InterTapView setFolderName(String folderName) {
        this.mFolderName = folderName;
        return this;
    }

    public int getBottomMargin() {
        return mBottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.mBottomMargin = bottomMargin;
    }

    public int getLeftMargin() {
        return mLeftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.mLeftMargin = leftMargin;
    }

    // Callback implementation of ITapView.
    @Override
    public void onSelectItem(int childIndex) {
    }

    @Override
    public void onUnSelectItem(int childIndex) {
    }

    @Override
    public void reportScore(String itemId, String itemContent, String itemChoose) {
        if (null != mInteractListener) {
        }
    }

    @Override
    public Context getCurrentContext() {
        // Supplies the context that TapViewCtrlr uses to create its SoundPlayer.
        return getContext();
    }

    @Override
    public void onMatchResult(final String jumpId) {
        // The listener runs from the view's message queue 150 ms later, so it runs after the
        // current onClick has finished updating the tapped item's selection and thumbnail.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(this);
                if (mInteractListener != null)
                    mInteractListener.onGainResult(jumpId);
            }
        }, 150);
    }

    /**
     * Keeps the child position and item id captured in renderView for one item view.
     */
    private class TapItemClickListener implements View.OnClickListener {
        private int position = -1;
        private String itemId;

        private TapItemClickListener(int position, String itemId) {
            this.position = position;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View view) {
            // Ignore taps that come too quickly after the previous one.
            if (mCtrlr != null&&!mClickManager.isFastClick()) {
                // The tap sound plays for every tap that passes the fast-click check, including
                // taps the controller then refuses.
                mCtrlr.playTabMusic();
                // True means the item was just added. False covers two cases: the item was removed
                // because it was already chosen, or it was refused because the chosen list was
                // full. Both cases show the normal thumbnail.
                if (mCtrlr.onTapItem(itemId, position)) {
                    view.setSelected(true);
                    // This cast relies on TapViewAdapter inflating each item as an ImageView.
                    ImageView imageView = (ImageView) view;
                    loadThumb(imageView, ((InteractWidgetItem) view.getTag(R.id.item)).getItemThumbSelected());
                } else {
                    view.setSelected(false);
                    ImageView imageView = (ImageView) view;
                    loadThumb(imageView, ((InteractWidgetItem) view.getTag(R.id.item)).getItemThumbNormal());
                }
            }
        }
    }

    private void loadThumb(ImageView imageView, String thumbName) {
        ImageLoader.getInstance().displayImage("file://" + InteractLessonPresenter.PATH_PREFIX + File.separator
                + mFolderName + File.separator + thumbName, imageView, ImageOptionsProvider.getInstance().getLocalImageOptions());
    }

    public interface OnItemClickListener {
        void onItemClick(View parent, View view, int position, long id);
    }

    /**
     * Frees the controller's sound pool. It does nothing before setData.
     */
    public void releaseSoundRes() {
        if (mCtrlr != null)
            mCtrlr.releaseSoundRes();
    }
}
