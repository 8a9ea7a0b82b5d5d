/*
 * Pairs one asset with an ordered list of stores and reads it lazily from the first store that
 * reports holding it. The no-argument get() steps the bitmap down from full size to half and then
 * quarter size each time decoding runs out of memory, and ends with a 1x1 placeholder. get(int)
 * lets the error through to the caller.
 */
package com.alvetro.niuwa.module.story.data.cache;

import android.graphics.Bitmap;

import com.alvetro.niuwa.module.story.data.internal.Asset;

import org.jetbrains.annotations.Nullable;

public class DeferredAsset {
    private final Asset mAsset;
    private final AssetStore[] mCaches;

    public DeferredAsset(Asset asset, AssetStore... cache) {
        mAsset = asset;
        mCaches = cache;
    }

    @Nullable
    protected Bitmap decodeBitmap(int dimension) throws OutOfMemoryError {
        // Only the first store whose contains returns true is asked; if its getBitmap then yields
        // null, later stores are not tried. With no stores the result is null.
        for(AssetStore cache : mCaches) {
            if(cache.contains(mAsset)) {
                return cache.getBitmap(mAsset, dimension);
            }
        }

        return null;
    }

    public final Bitmap get(int dimension) {
        return decodeBitmap(dimension);
    }

    /**
     * Example: a full-size decode that throws OutOfMemoryError retries with dimension 2, then 4,
     * and a third failure returns the placeholder. A missing asset still returns null, since that
     * raises no error.
     */
    public final Bitmap get() {
        try {
            return decodeBitmap(1);
        } catch (OutOfMemoryError fullSizeError) {
            try {
                return decodeBitmap(2);
            } catch (OutOfMemoryError halfSizeError) {
                try {
                    return decodeBitmap(4);
                } catch (OutOfMemoryError quarterSizeError) {
                    // Fall back to a 1x1 placeholder bitmap.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                }
            }
        }
    }

    @Nullable
    public byte[] getBytes() {
        for(AssetStore cache : mCaches) {
            if(cache.contains(mAsset)) {
                return cache.getBytes(mAsset);
            }
        }

        return null;
    }

    public boolean isValid() {
        for(AssetStore cache : mCaches) {
            if(cache.contains(mAsset)) {
                return true;
            }
        }

        return false;
    }

    public abstract class BitmapOOMError extends RuntimeException {
        public BitmapOOMError(String message, Throwable inner) {
            super(message, inner);
        }
    }

    public class FullBitmapOOMError extends BitmapOOMError {
        public FullBitmapOOMError(String message, Throwable inner) {
            super(message, inner);
        }
    }

    public class HalfBitmapOOMError extends BitmapOOMError {
        public HalfBitmapOOMError(String message, Throwable inner) {
            super(message, inner);
        }
    }

    public class QuarterBitmapOOMError extends BitmapOOMError {
        public QuarterBitmapOOMError(String message, Throwable inner) {
            super(message, inner);
        }
    }
}
