/*
 * Serves story assets bundled inside the app package as a read-only AssetStore. The constructor
 * lists the library folder once and keeps each file's hash prefix in a set, so contains() answers
 * from memory. getBytes, getBitmap and getMediaPlayer reopen the file through the AssetManager on
 * every call, rebuilding its path from the asset hash with a fixed .mp3 suffix. Methods that would
 * write or delete throw UnsupportedOperationException, because packaged assets cannot change.
 */
package com.alvetro.niuwa.module.story.data.cache;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.helpers.BitmapHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.jetbrains.annotations.Nullable;

public class ReaderPreloadLibrary implements AssetStore {
    public static final String LIBRARY_ASSET_PATH = "preload_library/assets";
    private AssetManager mAssetManager;
    /**
     * Keys compared in contains() against Asset.getHash, the hash Asset.make computes from the
     * URL; filled once in the constructor and not changed afterwards.
     */
    private HashSet<String> mAssets;

    public ReaderPreloadLibrary(AssetManager am) {
        mAssetManager = am;

        mAssets = new HashSet<>();
        try {
            // If listing fails, the set stays empty, so contains() reports false for every asset
            // and getStatistics reports zero files.
            String[] libraryAssets = mAssetManager.list(LIBRARY_ASSET_PATH);
            for (String libraryAsset : libraryAssets) {
                mAssets.add(libraryAsset.substring(0, 40)); // SHA1 is 40 characters, strip off file extension
            }
        } catch (IOException e) {
            // ignore, leave empty set
        }
    }

    private static String assetPath(Asset asset) {
        return assetPath(asset.getHash());
    }

    /**
     * Rebuilds the file name from the hash: for a 40-character hash H the path is
     * LIBRARY_ASSET_PATH/H.mp3, so a listed file with any other extension is counted by contains()
     * but cannot be opened by the readers.
     */
    private static String assetPath(String assetHash) {
        return LIBRARY_ASSET_PATH + "/" + assetHash + ".mp3";
    }

    @Override
    public CacheStatistics getStatistics() {
        long size = 0;
        for (String asset : mAssets) {
            try {
                // openFd only works for files stored uncompressed in the package; a file that
                // fails to open is logged and left out of the byte total, yet still counts in
                // mAssets.size().
                AssetFileDescriptor afd = mAssetManager.openFd(assetPath(asset));
                size += afd.getLength();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The same summed byte length is passed for both size arguments.
        return new CacheStatistics(mAssets.size(), size, size);
    }

    @Override
    public void putBytes(Asset asset, byte[] bytes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putBitmap(Asset asset, Bitmap bitmap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Asset asset) {
        return mAssets.contains(asset.getHash());
    }

    @Override
    public @Nullable byte[] getBytes(Asset asset) {
        // Copies the whole file into memory in 8 KB chunks; a failure to open or read yields null
        // rather than a partial array.
        try (InputStream is = mAssetManager.open(assetPath(asset))) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            byte[] buffer = new byte[8192];
            int nRead;

            while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
                byteBuffer.write(buffer, 0, nRead);
            }

            return byteBuffer.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Bitmap getBitmap(Asset asset, int inSampleSize) {
        // Decoding is left to BitmapHelper.decodeArtwork with the caller's inSampleSize; only an
        // IOException from opening or closing the stream becomes null here.
        try (InputStream is = mAssetManager.open(assetPath(asset))) {
            return BitmapHelper.decodeArtwork(is, inSampleSize);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public @Nullable MediaPlayer getMediaPlayer(Asset asset) {
        try (AssetFileDescriptor afd = mAssetManager.openFd(assetPath(asset))) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // Offset and length are needed because the descriptor points into the package file
                // rather than at a standalone file; the player is returned unprepared, so the
                // caller must prepare it before playback.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                return mediaPlayer;
            } catch (IOException e) {
                // Releases the native player so a source that fails to load does not leave it
                // allocated.
                mediaPlayer.release();
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }


    @Override
    public void remove(Asset asset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void purge() throws IOException {
        throw new UnsupportedOperationException();
    }
}
