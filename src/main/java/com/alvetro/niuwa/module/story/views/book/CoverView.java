/*
 * Shows a story's cover page. The chosen layout is filled with the cover artwork, loaded
 * asynchronously through the ArtworkManager, plus the story's length, author, level and
 * illustrator text and a gradient background. The left-hand kind uses its own layout, while right
 * and portrait share one. Each widget is looked up and skipped when absent, so a layout may leave
 * any of them out; for a kind with no layout, every lookup returns null. onDetach recycles the
 * artwork bitmap loaded here.
 */
package com.alvetro.niuwa.module.story.views.book;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.json.Cover;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.helpers.CompatibilityHelper;
import com.alvetro.niuwa.module.story.helpers.LayoutHelper;

public class CoverView extends BasePageView implements View.OnClickListener {

    private final ImageView mImageView;
    private final ReadingExperienceManager mReadingExperienceManager;

    public CoverView(final Activity activity, ArtworkManager artworkManager, Cover cover,
                     ReadingExperienceManager r, PagingFragment.PageLayoutKind pageLayoutKind) {
        super(activity, pageLayoutKind);

        mReadingExperienceManager = r;

        // Looked up inside the layout inflated by the base constructor. It is null when that
        // layout has no cover_artwork, and then no artwork request is made.
        mImageView = (ImageView) findViewById(R.id.cover_artwork);
        if (mImageView != null) {
            artworkManager.get(cover.getCoverArtwork(), new LiveDataListener() {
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

                public void showArtwork(LoadAssetOperation operation, DeferredAsset result) {
                    // Wraps the loaded bitmap with the activity's resources so the drawable takes
                    // the screen density.
                    mImageView.setImageDrawable(new BitmapDrawable(activity.getResources(), result.get()));
                }

                // A failed load is dropped, leaving the image view empty.
                public void ignoreLoadError(LoadAssetOperation operation, Exception e) {
                    return;
                }
            });
        }

        TextView storyLength = (TextView)findViewById(R.id.story_length);
        if (storyLength != null) {
            storyLength.setText(cover.getStoryLength());
        }

        TextView storyAuthor = (TextView)findViewById(R.id.story_author);
        if (storyAuthor != null) {
            storyAuthor.setText(cover.getStoryAuthor());
        }

        TextView storyLevel = (TextView)findViewById(R.id.story_level);
        if (storyLevel != null) {
            storyLevel.setText(cover.getStoryLevel());
        }

        TextView storyIllUstrator = (TextView)findViewById(R.id.story_illustrator);
        if(storyIllUstrator != null) {
            storyIllUstrator.setText(cover.getStoryIllustrator());
        }

        View background = findViewById(R.id.background);
        if (background != null) {
            // The gradient is built at a quarter of the screen size in each dimension, e.g.
            // 270x480 for a 1080x1920 screen.
            Point pt = LayoutHelper.getScreenSize(activity);
            background.setBackgroundColor(Color.RED);
            CompatibilityHelper.setBackground(background, LayoutHelper.makeStoryPageGradient(pt.x / 4, pt.y / 4));
        }
    }

    @Override
    protected int getLeftLayout() {
        return R.layout.pageview_cover_left;
    }

    @Override
    protected int getRightLayout() {
        return R.layout.pageview_cover;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.pageview_cover;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the artwork bitmap and clears it from the image view when the page is detached.
        recycle(mImageView);
    }

}
