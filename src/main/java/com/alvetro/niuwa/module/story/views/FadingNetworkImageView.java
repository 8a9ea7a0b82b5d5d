/*
 * Extends Volley's NetworkImageView so a loaded bitmap can fade in over a transparent layer. The
 * fade runs only when the caller asks for it or when the image was not already in the loader's
 * cache. A listener is told after each bitmap is set. The animate flag is reset after every
 * bitmap, so only the first bitmap after a URL change fades.
 */
package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class FadingNetworkImageView extends NetworkImageView {

  public interface OnImageLoadedListener {
    void onImageLoaded(FadingNetworkImageView view);
  }

  /**
   * Length of the cross-fade from the transparent layer to the bitmap.
   */
  private static final int FADE_IN_TIME_MS = 250;

  private OnImageLoadedListener mListener;
  /**
   * Set by the setImageUrl overloads and read and cleared in setImageBitmap.
   */
  private boolean mShouldAnimate;

  public FadingNetworkImageView(Context context) {
    super(context);
  }

  public FadingNetworkImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FadingNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setShouldAnimate(boolean shouldAnimate) {
    mShouldAnimate = shouldAnimate;
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
      Context context = getContext();
      // With no context there are no resources to wrap the bitmap, so the call is ignored and the
      // listener is not told.
      if (null == context) {
          return;
      }
    if (mShouldAnimate) {
      // A two-layer TransitionDrawable fades from the first layer to the bitmap over
      // FADE_IN_TIME_MS.
      TransitionDrawable td = new TransitionDrawable(new Drawable[]{
          new ColorDrawable(android.R.color.transparent), new BitmapDrawable(getContext().getResources(), bm)});
      setImageDrawable(td);
      td.startTransition(FADE_IN_TIME_MS);
    } else {
      setImageDrawable(new BitmapDrawable(getContext().getResources(), bm));
    }
    if (mListener != null) {
      mListener.onImageLoaded(this);
    }
    // Cleared after use, so a later bitmap set without a new URL appears at once.
    mShouldAnimate = false;
  }

  public void setImageUrl(String url, ImageLoader imageLoader, boolean shouldAnimate) {
    mShouldAnimate = shouldAnimate;
    super.setImageUrl(url, imageLoader);
  }

  @Override
  public void setImageUrl(String url, ImageLoader imageLoader) {
    // Cached images are shown without a fade; only images that must be fetched animate in.
    mShouldAnimate = !imageLoader.isCached(url, 0, 0);
    super.setImageUrl(url, imageLoader);
  }

  public void setOnImageLoadedListener(OnImageLoadedListener listener) {
    mListener = listener;
  }
}
