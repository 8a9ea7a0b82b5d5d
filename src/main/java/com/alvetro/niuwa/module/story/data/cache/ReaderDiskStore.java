/*
 * Keeps assets as plain files in a named folder under the app's private files directory, one file
 * per asset named by its hash. There is no size limit and no eviction. Reads open a file only if
 * it exists and close it before returning. A write that fails deletes the file, so contains does
 * not later report a partial copy. purge is not supported, so assets leave only through remove.
 */
package com.alvetro.niuwa.module.story.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.helpers.BitmapHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

public class ReaderDiskStore implements AssetStore {
    private final File mStoreDirectory;
    /**
     * 100 MiB (104,857,600 bytes) of free space held back from the reported maximum size.
     */
    public static final long GUARD_SPACE = 1024 * 1024 * 100;

    public ReaderDiskStore(Context context, String dirName) throws AssetStoreException {
        mStoreDirectory = getStoreDir(context, dirName);
        // Creates the folder so later writes can open files in it; an existing folder is left as
        // is.
        mStoreDirectory.mkdirs();
    }

    protected File getStoreDir(Context context, String dirName) throws AssetStoreException {
        File dir = context.getFilesDir();
        if (dir != null) {
            // Found a storage location.
            String cacheDirPath = dir.getPath();
            return new File(cacheDirPath + File.separator + dirName);
        } else {
            // No storage location is available.
            throw new AssetStoreException(null);
        }
    }

    @Override
    public CacheStatistics getStatistics() {
        File[] files = mStoreDirectory.listFiles();
        // Counts the entries directly in the folder and sums their lengths; subfolders are not
        // descended into.
        int count = files == null ? 0 : files.length;
        long size = 0;
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }

        // Maximum is current size plus usable space minus the guard. With 20 MiB stored and 500
        // MiB usable it reports 420 MiB; with less than 100 MiB usable it falls below the current
        // size.
        return new CacheStatistics(count, size, size + mStoreDirectory.getUsableSpace() - GUARD_SPACE);
    }

    @Override
    public void putBytes(Asset asset, byte[] bytes) {
        try {
            writeData(bytes, getFile(asset));
        } catch (IOException e) {
            // Deletes whatever part of the file was written, so contains will not report a
            // truncated asset.
            cleanUp(asset);
        }
    }

    @Override
    public void putBitmap(Asset asset, Bitmap bitmap) {
        try {
            writeBitmap(bitmap, getFile(asset));
        } catch (IOException e) {
            cleanUp(asset);
        }
    }

    @Override
    public boolean contains(Asset asset) {
        // Existence alone counts; the file's contents are not checked.
        return getFile(asset).exists();
    }

    @Nullable
    @Override
    public byte[] getBytes(Asset asset) {
        byte[] bytes = null;
        try {
            FileInputStream inputStream = getInputStream(asset);
            if (inputStream != null) {
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[1024 * 8];
                    while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }

                    bytes = buffer.toByteArray();
                } finally {
                    // Closed even if reading fails; the IOException then leaves bytes null.
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            // We just won't have a bunch of bytes. Keep going.
        }

        return bytes;
    }

    @Override
    public Bitmap getBitmap(Asset asset, int dimension) {
        Bitmap bitmap = null;
        try {
            FileInputStream inputStream = getInputStream(asset);
            if (inputStream != null) {
                try {
                    bitmap = BitmapHelper.decodeArtwork(inputStream, dimension);
                } finally {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            // No bitmap; return what was decoded, if anything.
        }

        return bitmap;
    }

    @Nullable
    @Override
    public MediaPlayer getMediaPlayer(Asset asset) {
        MediaPlayer mp = null;
        try {
            FileInputStream inputStream = getInputStream(asset);
            if (inputStream != null) {
                try {
                    FileDescriptor fd = inputStream.getFD();
                    mp = new MediaPlayer();
                    // The stream is closed in finally once setDataSource returns, before the
                    // player is handed back.
                    mp.setDataSource(fd);
                } finally {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            if (mp != null) {
                mp.release();
            }
            mp = null;
        }

        return mp;
    }

    @Override
    public void remove(Asset asset) {
        cleanUp(asset);
    }

    @Override
    public void purge() throws IOException {
        // Always throws, rather than the IOException the interface declares; assets must be
        // cleared one by one with remove.
        throw new UnsupportedOperationException();
    }

    private void writeData(byte[] bytes, File file) throws IOException {
        OutputStream out = null;
        try {
            out = getOutputStream(file);
            out.write(bytes);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private boolean writeBitmap(Bitmap bitmap, File file) throws IOException {
        OutputStream out = null;
        try {
            out = getOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private void cleanUp(Asset asset) {
        File file = getFile(asset);
        file.delete();
    }

    /**
     * Every read, write and delete of an asset uses this same path, so two assets with equal
     * hashes share one file.
     */
    private File getFile(Asset asset) {
        return new File(mStoreDirectory, asset.getHash());
    }

    private BufferedOutputStream getOutputStream(File file) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(file), 1024 * 8);
    }

    private FileInputStream getInputStream(Asset asset) throws IOException {
        File file = getFile(asset);
        // Null for a missing file, which each read method turns into a null result.
        return file.exists() ? new FileInputStream(file) : null;
    }
}
