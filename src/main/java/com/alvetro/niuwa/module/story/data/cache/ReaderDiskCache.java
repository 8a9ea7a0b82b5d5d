/*
 * Stores assets in a size-bounded LRU disk cache under the app cache directory, keyed by each
 * asset's hash with one value per entry. Writes go through an editor that is committed on success
 * and aborted on failure. Reads open a snapshot, copy or decode its single stream, and close the
 * snapshot on every path. Read failures come back as null or false rather than being thrown, and
 * write failures are swallowed. Callers therefore learn that an asset is missing only through
 * contains or a null result.
 */
package com.alvetro.niuwa.module.story.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.alvetro.niuwa.logic.image.DiskLruCache;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.helpers.BitmapHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

public class ReaderDiskCache implements AssetStore, CacheStatisticsProvider {
    /**
     * 1024^3 = 1,073,741,824, which still fits in an int before widening to long.
     */
    public static final long ONE_GIGABYTE = 1024 * 1024 * 1024;
    /**
     * 50 MiB (52,428,800 bytes): the limit used by the two-argument constructor, and the limit
     * purge restores.
     */
    protected static final long MAX_CACHE_SIZE = 50 * 1024 * 1024;
    static final int IO_BUFFER_SIZE = 8 * 1024;

    protected final DiskLruCache mDiskLruCache;

    public ReaderDiskCache(Context context, String dirName)
            throws AssetStoreException {
        this(context, dirName, MAX_CACHE_SIZE);
    }

    public ReaderDiskCache(Context context, String dirName, long size)
            throws AssetStoreException {

        File cache = getCacheDir(context, dirName);

        try {
            // Version 1 and one value per entry; every read and write below uses value index 0.
            mDiskLruCache = DiskLruCache.open(cache, 1, 1, size);
        } catch (IOException e) {
            // The disk cache could not be opened.
            throw new AssetStoreException(e);
        }

    }

    /**
     * Throws when the platform reports no cache directory; the returned path is not created here.
     */
    protected static File getCacheDir(Context context, String dirName) throws AssetStoreException {
        File dir = context.getCacheDir();
        if (dir != null) {
            // Found a cache location.
            String cacheDirPath = dir.getPath();
            return new File(cacheDirPath + File.separator + dirName);
        } else {
            // No cache location is available.
            throw new AssetStoreException(null);
        }
    }

    /**
     * Any failure, including a missing cache directory, is swallowed, so deletion is best effort.
     */
    public static void deleteCache(Context context, String dirName) {
        try {
            File cacheDir = getCacheDir(context, dirName);
            deleteRecursive(cacheDir);
        } catch (Exception e) {
            return;
        }
    }

    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }

        // Children are deleted first because File.delete cannot remove a directory that still has
        // entries.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();

            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }

        fileOrDirectory.delete();
    }

    @Override
    public CacheStatistics getStatistics() {
        File dir = mDiskLruCache.getDirectory();
        File[] files = dir.listFiles();
        // One less than the number of files in the cache directory, so 6 files report 5 objects; a
        // directory that cannot be listed reports 0.
        int objectCount = files == null ? 0 : files.length - 1;
        return new CacheStatistics(objectCount, mDiskLruCache.size(), mDiskLruCache.getMaxSize());
    }

    @Override
    public void putBytes(Asset asset, byte[] bytes) {
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskLruCache.edit(asset.getHash());
            // A null editor ends the call without writing anything.
            if (editor != null) {
                writeData(bytes, editor);
                mDiskLruCache.flush();
                editor.commit();
            }
        } catch (IOException e) {
            // Aborting discards the partial write; a failing abort is ignored too, so callers
            // never see an error.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException inner) {
                    return;
                }
            }
        }
    }

    @Override
    public void putBitmap(Asset asset, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskLruCache.edit(asset.getHash());
            if (editor != null) {
                // A false return from compress means the JPEG could not be written, so the edit is
                // aborted instead of committed.
                if (writeBitmap(bitmap, editor)) {
                    mDiskLruCache.flush();
                    editor.commit();
                } else {
                    editor.abort();
                }
            }
        } catch (IOException e) {
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException inner) {
                    return;
                }
            }
        }
    }

    @Override
    public boolean contains(Asset asset) {
        DiskLruCache.Snapshot snapshot = null;
        boolean contains = false;

        try {
            snapshot = mDiskLruCache.get(asset.getHash());
            // An entry counts as cached only if its first value can be opened as a stream.
            contains = snapshot != null && snapshot.getInputStream(0) != null;
        } catch (IOException e) {
            // Treated as not cached.
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return contains;
    }

    @Nullable
    @Override
    public byte[] getBytes(Asset asset) {
        DiskLruCache.Snapshot snapshot = null;
        byte[] bytes = null;

        try {
            snapshot = mDiskLruCache.get(asset.getHash());
            if (snapshot != null) {
                InputStream inputStream = snapshot.getInputStream(0);
                if (inputStream != null) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[IO_BUFFER_SIZE];
                    // Copies in 8 KiB chunks until end of stream, so a 20,000-byte value takes
                    // three data reads.
                    while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }

                    bytes = buffer.toByteArray();
                }
            }
        } catch (IOException e) {
            // We just won't have a bunch of bytes. Keep going.
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return bytes;
    }

    @Override
    public Bitmap getBitmap(Asset asset, int dimension) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskLruCache.get(asset.getHash());
            if (snapshot == null) {
                return null;
            }

            // The stream belongs to the snapshot, which is closed in finally only after decoding.
            final InputStream inputStream = snapshot.getInputStream(0);
            if (inputStream != null) {
                bitmap = BitmapHelper.decodeArtwork(inputStream, dimension);
            }
        } catch (IOException e) {
            // No bitmap; return null.
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return bitmap;
    }

    @Nullable
    @Override
    public MediaPlayer getMediaPlayer(Asset asset) {
        DiskLruCache.Snapshot snapshot = null;
        MediaPlayer mp = null;
        try {
            snapshot = mDiskLruCache.get(asset.getHash());
            if (snapshot == null) {
                return null;
            }

            InputStream inputStream = snapshot.getInputStream(0);
            if (inputStream != null) {
                // MediaPlayer needs a file descriptor, so any other stream type raises a
                // RuntimeException that escapes the IOException handler below.
                if(!(inputStream instanceof FileInputStream)){
                    throw new RuntimeException("DiskLruCache.getInputStream() returned an object that " +
                            "wasn't a FileInputStream. Perhaps the internals changed? MediaPlayer won't"+
                            "play from a generic InputStream, a FileInputStream is needed.");
                }
                FileDescriptor fd = ((FileInputStream)inputStream).getFD();
                mp = new MediaPlayer();
                mp.setDataSource(fd);
            }
        } catch (IOException e) {
            // A player that failed to take the data source is released so it does not keep holding
            // resources.
            if (mp != null) {
                mp.release();
            }
            mp = null;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return mp;
    }

    @Override
    public void remove(Asset asset) {
        try {
            mDiskLruCache.remove(asset.getHash());
        } catch (IOException e) {
            // Removal failures are ignored.
        }
    }

    @Override
    public void purge() throws IOException {
        // Lowering the limit to zero before flushing lets the cache's size trimming evict every
        // entry. The limit is then set to MAX_CACHE_SIZE (50 MiB).
        mDiskLruCache.setMaxSize(0);
        mDiskLruCache.flush();
        mDiskLruCache.setMaxSize(MAX_CACHE_SIZE);
    }

    private void writeData(byte[] bytes, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            // The buffer matches IO_BUFFER_SIZE; closing in finally flushes it into the editor's
            // stream.
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            out.write(bytes);
        } catch (Exception e) {
            // Write failures reach putBytes, which aborts the edit; the stream is still closed
            // below.
            throw new IOException(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            // JPEG at quality 95, so transparency is lost and the stored bytes differ from
            // whatever encoding the bitmap came from.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
