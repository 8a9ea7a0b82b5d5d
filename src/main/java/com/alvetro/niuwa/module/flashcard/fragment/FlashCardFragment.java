/*
 * Shows one flash card page: an image fetched from a URL, a word and a second word, on a
 * background color. Callers get a reused or new instance from findOrCreateFragment and set the
 * URL, words, color, background resource and flags before the view is built, because onCreateView
 * reads them once. Taps on the image, either text or the container go to the hosting activity if
 * it implements FlashCardInterface. The host can also enable or disable those views, show a
 * touch-blocking mask, hide the title row or pulse the image, and a failed image load turns the
 * image into a retry button.
 */
package com.alvetro.niuwa.module.flashcard.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.flashcard.FlashCardInterface;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.speak.SpeakActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;

public class FlashCardFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, ImageLoadingListener {

    private static final String TAG = FlashCardFragment.class.getSimpleName();
    private String mPicUrl;
    private String mWord;
    private String mCWord;
    private String mColor;

    private TextView mFlashCardTv;
    private ImageView flashCardIv;

    private TextView mFlashCardCtv;
    /**
     * Static, so one set of display options is shared by every instance; it is assigned only when
     * findOrCreateFragment builds a new fragment.
     */
    private static DisplayImageOptions options;
    private ScaleAnimation mScaleAnimation;
    private LinearLayout mTitleContainer;
    private View mContainer;

    private View mRootView, mMask;
    private int mBgColorID;
    /**
     * Defaults to true, so the title row shows unless setFlashCard(false) is called before
     * onCreateView.
     */
    private boolean isFlashCard = true;
    private boolean isNeedBottomBarPlaceHolder;

    /**
     * Builds the tag format FragmentPagerAdapter uses for its pages, for example viewId 7 and
     * position 2 give "android:switcher:7:2", so pages the adapter already added can be looked up.
     */
    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    /**
     * Returns the fragment already registered under that tag if there is one; only when a new
     * instance is created are the shared image options rebuilt.
     */
    public static FlashCardFragment findOrCreateFragment(FragmentManager fm, int viewId, int position) {
        FlashCardFragment fragment = (FlashCardFragment) fm.findFragmentByTag(makeFragmentName(viewId, position));
        if (fragment == null) {
            fragment = new FlashCardFragment();
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .showImageOnLoading(R.drawable.flashcard_placeholder)
                    .showImageOnFail(R.drawable.flashcard_load_failed)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                    .build();
        }
        return fragment;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public void setWord(String word) {
        mWord = word;
    }

    public void setCWord(String cword) {
        mCWord = cword;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the view is not attached here; the pager attaches the
        // returned view itself.
        mRootView = inflater.inflate(R.layout.flashcard_item_layout, null);
        flashCardIv = (ImageView) mRootView.findViewById(R.id.flashcard_iv);
        flashCardIv.setOnClickListener(this);
        mMask = mRootView.findViewById(R.id.mask);
        // Returning true consumes every touch, so while the mask is visible the card views beneath
        // it get no taps.
        mMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final View bottom_bar_placeholder = mRootView.findViewById(R.id.bottom_bar_placeholder);

        // The flag is read only here, so changing it after the view exists has no effect until the
        // view is rebuilt.
        bottom_bar_placeholder.setVisibility(isNeedBottomBarPlaceHolder ? View.VISIBLE : View.GONE);

        mTitleContainer = (LinearLayout) mRootView.findViewById(R.id.title_container);
        mTitleContainer.setVisibility(!isFlashCard ? View.INVISIBLE : View.VISIBLE);
        mFlashCardTv = (TextView) mRootView.findViewById(R.id.flashcard_tv);
        mFlashCardCtv = (TextView) mRootView.findViewById(R.id.flashcard_ctv);
        // Runs after flashCardIv is found, since the loader needs the target view; with an empty
        // or null URL no request is made.
        loadFlashCardImage();
        mFlashCardTv.setText(mWord);
        mFlashCardTv.setOnClickListener(this);
        mFlashCardCtv.setText(mCWord);
        mFlashCardCtv.setOnClickListener(this);
        mContainer = mRootView.findViewById(R.id.container);
        mContainer.setOnClickListener(this);
        // Only fills mColor so getColor returns a value; the string is not applied to any view in
        // this class.
        if (mColor == null) {
            mColor = "#FF2fca89";
        }
        flashCardIv.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Zero means no resource was set through setBgColor, so one is chosen from the host
        // activity; the value must be a color resource ID because it is passed to
        // getResources().getColor.
        if (mBgColorID == 0) {
            mBgColorID = getColorIfIsFlash();
        }
        mRootView.setBackgroundColor(getResources().getColor(mBgColorID));
        return mRootView;
    }

    /**
     * A null host or FlashCardActivity gives flashcard_color, SpeakActivity gives speak_color, and
     * any other activity also gives flashcard_color.
     */
    private int getColorIfIsFlash() {
        return (getActivity() == null || (getActivity() instanceof FlashCardActivity)) ? R.color.flashcard_color : (
                (getActivity() instanceof SpeakActivity) ? R.color.speak_color : R.color.flashcard_color);
    }

    /**
     * Before onCreateView the field is null and the call does nothing; isFlashCard is not changed,
     * so a rebuilt view still follows that flag.
     */
    public void hideTitleContainer() {
        if (mTitleContainer != null) {
            mTitleContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showTitleContainer() {
        if (mTitleContainer != null) {
            mTitleContainer.setVisibility(View.VISIBLE);
        }
    }

    private void loadFlashCardImage() {
        if (!TextUtils.isEmpty(mPicUrl)) {
            // Appends a thumbnail query to the URL and passes this fragment as listener, so a
            // failure reaches onLoadingFailed.
            ImageLoader.getInstance().displayImage(mPicUrl + "?imageMogr2/thumbnail/450x", flashCardIv, options, this);
        }
    }

    @Override
    public void onLoadingStarted(String uri, View view) {

    }

    /**
     * Replaces the image's click listener, so after a failure a tap on the image reloads it
     * instead of reaching the host through onClick.
     */
    @Override
    public void onLoadingFailed(String uri, View view, FailReason failReason) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadFlashCardImage();
                }
            });
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Grows the image to 120% around its center over 400 ms; this fragment is the listener, so
     * onAnimationEnd then shrinks it back, giving one pulse of about 700 ms.
     */
    public void doScale() {
        if (null != flashCardIv) {

            mScaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mScaleAnimation.setDuration(400);
            mScaleAnimation.setRepeatCount(0);
            mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mScaleAnimation.setAnimationListener(this);
            flashCardIv.startAnimation(mScaleAnimation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The shrink animation has no listener, so the chain stops after one grow and shrink.
        mScaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        flashCardIv.startAnimation(mScaleAnimation);

    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the memory cache of the shared ImageLoader singleton, which affects every
            // other user of the loader, not just this card.
            ImageLoader.getInstance().clearMemoryCache();
            // Clear the support Fragment's private child fragment manager via reflection
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // A missing field or denied access is rethrown unchecked, so onDetach fails instead of
            // continuing.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // All four card views lead to the same host call; isAdded keeps a detached fragment from
        // calling into an activity, and other IDs are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.flashcard_iv:
            case R.id.flashcard_tv:
            case R.id.flashcard_ctv:
            case R.id.container:
                if (isAdded() && getActivity() instanceof FlashCardInterface) {
                    FlashCardInterface flashCardInterface = (FlashCardInterface) getActivity();
                    flashCardInterface.clickFlashCardItemToPlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each view is null before onCreateView, so a call made then changes nothing and is not
     * remembered for the view built later.
     */
    public void enablePlayFlashCard() {
        if (flashCardIv != null) {
            flashCardIv.setEnabled(true);
        }
        if (mFlashCardCtv != null) {
            mFlashCardCtv.setEnabled(true);
        }
        if (mFlashCardTv != null) {
            mFlashCardTv.setEnabled(true);
        }
        if (mContainer != null) {
            mContainer.setEnabled(true);
        }
        if (mRootView != null) {
            mRootView.setEnabled(true);
        }
    }

    /**
     * A disabled view still takes touches but does not perform clicks, so the host gets no play
     * call until enablePlayFlashCard runs.
     */
    public void disablePlayFlashCard() {
        if (flashCardIv != null) {
            flashCardIv.setEnabled(false);
        }
        if (mFlashCardCtv != null) {
            mFlashCardCtv.setEnabled(false);
        }
        if (mFlashCardTv != null) {
            mFlashCardTv.setEnabled(false);
        }
        if (mContainer != null) {
            mContainer.setEnabled(false);
        }
        if (mRootView != null) {
            mRootView.setEnabled(false);
        }
    }

    /**
     * Returns a color resource ID, or zero if none was set and the view has not been created yet.
     */
    public int getBgColor() {
        return mBgColorID;
    }

    public void setBgColor(int colorID) {
        mBgColorID = colorID;
    }

    /**
     * Read only in onCreateView, so it must be set before the view is built.
     */
    public void setNeedBottomBarPlaceHolder(boolean isNeedBottomBarPlaceHolder) {
        this.isNeedBottomBarPlaceHolder = isNeedBottomBarPlaceHolder;
    }


    /**
     * Any value other than View.VISIBLE hides the mask with GONE, so passing View.INVISIBLE also
     * removes it from layout.
     */
    public void showOrHideMask(int showOrHide) {
        if (mMask != null) {
            mMask.setVisibility(showOrHide == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Read only in onCreateView; once the view exists, use showTitleContainer or
     * hideTitleContainer instead.
     */
    public void setFlashCard(boolean isFlashCard) {
        this.isFlashCard = isFlashCard;
    }

}
