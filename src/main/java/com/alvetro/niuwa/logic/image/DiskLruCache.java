/*
 * Keeps an in-memory index, entries, that maps each key to the byte lengths of its values in
 * access order. open() rebuilds it from the directory listing. get() returns a Snapshot of open
 * streams and touches the files' times. edit() returns at most one Editor per key, and the
 * Editor's commit() or abort() goes through completeEdit, which moves the tmp files into place,
 * fixes size and trims. size always equals the sum of all lengths in entries. State changes lock
 * the cache object, and Snapshot and Editor reuse its file naming.
 */
package com.alvetro.niuwa.logic.image;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of files in one directory, bounded by the total size of its values. Each entry has a
 * string key and valueCount values, stored as the files "key.0", "key.1", ... An edit writes
 * "key.N.tmp" files that commit() moves into place, so readers never see a half-written value.
 * When the size passes maxSize the least recently used entries are deleted. The order of use
 * survives a restart through the files' modification times.
 */
public final class DiskLruCache implements Closeable {

    /**
     * listFiles skips this name, so wipes, trims and delete() never remove it.
     */
    private static final String VERSION_FILE = "cache.version";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private long maxSize;
    /**
     * Always the sum of the lengths stored in entries; each add, replace and remove adjusts it.
     */
    private long size = 0;
    private boolean closed;
    /**
     * Access order is true, so iteration starts at the least recently used key; get and put move a
     * key to the end.
     */
    private final LinkedHashMap<String, long[]> entries = new LinkedHashMap<String, long[]>(0, 0.75f, true);
    /**
     * Holds one open Editor per key; completeEdit removes it, which frees the key for a new edit.
     */
    private final Map<String, Editor> editors = new HashMap<String, Editor>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed. A cache written by another appVersion
     * is emptied first.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        // The result of mkdirs is ignored; the isDirectory check catches both a failure and a file
        // standing at that path.
        directory.mkdirs();
        if (!directory.isDirectory()) {
            throw new IOException("not a directory: " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File versionFile = new File(directory, VERSION_FILE);
        // Example: appVersion 3 with valueCount 2 gives "3 2"; changing either number empties the
        // cache on the next open.
        String version = appVersion + " " + valueCount;
        // A missing or unreadable version file reads as null and never matches, so a first open
        // also clears any files already in the directory.
        if (!version.equals(readSmallFile(versionFile))) {
            for (File file : listFiles(directory)) {
                file.delete();
            }
            writeSmallFile(versionFile, version);
        }
        cache.readEntries();
        // Trims right away in case maxSize is now smaller than the data left from an earlier run.
        cache.trimToSize();
        return cache;
    }

    private void readEntries() {
        File[] files = listFiles(directory);
        // oldest first, so the access order of the map matches the last use of each entry
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            // Tmp files belong to edits that never committed, so they are removed rather than
            // indexed.
            if (name.endsWith(TMP_SUFFIX)) {
                file.delete();
            } else if (name.endsWith(".0")) {
                // Each entry is found through its first value file; "abc.0" gives the key "abc".
                String key = name.substring(0, name.length() - 2);
                long[] lengths = new long[valueCount];
                boolean complete = true;
                for (int i = 0; i < valueCount; i++) {
                    File value = cleanFile(key, i);
                    // Every value file must exist; a missing one has length 0 and marks the whole
                    // entry incomplete.
                    complete &= value.isFile();
                    lengths[i] = value.length();
                }
                if (complete) {
                    entries.put(key, lengths);
                    size += sum(lengths);
                } else {
                    deleteFiles(key);
                }
            }
        }
    }

    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        // This lookup already makes the key most recent, even if opening its files fails below.
        long[] lengths = entries.get(key);
        if (lengths == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(cleanFile(key, i));
            }
        } catch (FileNotFoundException e) {
            // a file removed behind the cache's back: the entry is gone
            closeAll(ins);
            remove(key);
            return null;
        }
        // Stamping the files with the current time lets readEntries rebuild this order after a
        // restart.
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            cleanFile(key, i).setLastModified(now);
        }
        // The caller owns the streams and must close the Snapshot.
        return new Snapshot(key, ins);
    }

    /**
     * Returns an editor for the entry, or null if another edit of it is still open.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        // A second edit of the same key gets null until the first commits or aborts.
        if (editors.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(key);
        editors.put(key, editor);
        return editor;
    }

    /**
     * Returns false for an unknown key; tmp files of an open edit of that key stay in place.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        long[] lengths = entries.remove(key);
        if (lengths == null) {
            return false;
        }
        size -= sum(lengths);
        deleteFiles(key);
        return true;
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized long getMaxSize() {
        return maxSize;
    }

    /**
     * Does not trim; a smaller limit takes effect on the next flush, commit or close.
     */
    public synchronized void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Bytes of all committed values.
     */
    public synchronized long size() {
        return size;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Deletes entries until the size is within maxSize.
     */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // Iterates over a copy because each abort removes its editor from the map during the loop.
        for (Editor editor : new ArrayList<Editor>(editors.values())) {
            editor.abortQuietly();
        }
        // Trims before the flag is set, since afterwards the cache accepts no more calls.
        trimToSize();
        closed = true;
    }

    /**
     * Closes the cache and deletes all of its files.
     */
    public void delete() throws IOException {
        // close() first aborts any open edits; the loop then removes every cache file except the
        // version file.
        close();
        for (File file : listFiles(directory)) {
            file.delete();
        }
    }

    /**
     * Example: maxSize 100 with entries A(60), B(30), C(40) in that order gives size 130. A is
     * removed, size falls to 70, and the loop stops.
     */
    private void trimToSize() {
        Iterator<Map.Entry<String, long[]>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, long[]> eldest = it.next();
            it.remove();
            size -= sum(eldest.getValue());
            deleteFiles(eldest.getKey());
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        String key = editor.key;
        // A second commit or abort of the same Editor finds no match here and throws.
        if (editors.get(key) != editor) {
            throw new IllegalStateException("edit of " + key + " already ended");
        }
        editors.remove(key);
        boolean haveOld = entries.containsKey(key);
        // Example: with valueCount 2, a new key whose edit wrote only value 0 fails. An existing
        // key that rewrites only value 0 keeps its old value 1.
        for (int i = 0; i < valueCount && success; i++) {
            // a new entry needs every value; an existing one keeps the values not rewritten
            if (!editor.written[i] && !haveOld) {
                success = false;
            }
        }
        if (!success) {
            // A failed edit deletes only the tmp files; the committed values and the index stay as
            // they were.
            for (int i = 0; i < valueCount; i++) {
                dirtyFile(key, i).delete();
            }
            return;
        }
        long[] lengths = new long[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File clean = cleanFile(key, i);
            if (editor.written[i]) {
                // The old value is deleted first so that the move does not meet an existing file.
                clean.delete();
                if (!dirtyFile(key, i).renameTo(clean)) {
                    throw new IOException("cannot commit " + clean);
                }
            }
            // Lengths are read back from disk for both the rewritten and the kept values.
            lengths[i] = clean.length();
        }
        // put makes the key most recent. The old lengths are subtracted so that size stays the sum
        // of entries.
        long[] old = entries.put(key, lengths);
        if (old != null) {
            size -= sum(old);
        }
        size += sum(lengths);
        // The key just committed is newest, so it goes last; an entry bigger than maxSize on its
        // own is removed too once the older ones are gone.
        trimToSize();
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * Example: key "abc" with index 1 gives "abc.1" in the cache directory.
     */
    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /**
     * Example: key "abc" with index 1 gives "abc.1.tmp".
     */
    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + TMP_SUFFIX);
    }

    private void deleteFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            cleanFile(key, i).delete();
        }
    }

    private static File[] listFiles(File directory) {
        List<File> result = new ArrayList<File>();
        // listFiles returns null when the directory can't be read, and that case yields an empty
        // array.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !VERSION_FILE.equals(file.getName())) {
                    result.add(file);
                }
            }
        }
        return result.toArray(new File[result.size()]);
    }

    private static long sum(long[] lengths) {
        long total = 0;
        for (long length : lengths) {
            total += length;
        }
        return total;
    }

    private static void closeAll(Closeable[] closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readSmallFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file's length, so this is only meant for tiny files such as
        // the version file.
        byte[] buffer = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // Loops because a single read may return fewer bytes than were asked for.
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decodes only the bytes that were read, which covers a file that shrank while being
            // read.
            return new String(buffer, 0, read, "UTF-8");
        } catch (IOException e) {
            // A read error returns null, which open() treats as a version mismatch.
            return null;
        }
    }

    private static void writeSmallFile(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * The values of one entry as they were when get() was called.
     */
    public final class Snapshot implements Closeable {
        private final String key;
        private final InputStream[] ins;

        private Snapshot(String key, InputStream[] ins) {
            this.key = key;
            this.ins = ins;
        }

        /**
         * The unbuffered stream of one value; a FileInputStream.
         */
        public InputStream getInputStream(int index) {
            // Valid indexes run from 0 to valueCount - 1; others throw
            // ArrayIndexOutOfBoundsException.
            return ins[index];
        }

        /**
         * The path of the file holding the first value.
         */
        public String getPath() {
            // Points at value 0 only, whatever the other values hold.
            return cleanFile(key, 0).getAbsolutePath();
        }

        @Override
        public void close() {
            closeAll(ins);
        }
    }

    /**
     * Writes the values of one entry. Nothing is visible to get() until commit().
     */
    public final class Editor {
        private final String key;
        /**
         * One flag per value index, read by completeEdit to decide which tmp files to move.
         */
        private final boolean[] written = new boolean[valueCount];

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Locks the cache so that completeEdit never reads the flags mid-update.
            synchronized (DiskLruCache.this) {
                // The flag is set even if nothing is then written, so commit moves the tmp file as
                // it stands, possibly empty.
                written[index] = true;
                return new FileOutputStream(dirtyFile(key, index));
            }
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }

        /**
         * Used by close(), where an error from one abort must not stop the others.
         */
        private void abortQuietly() {
            try {
                abort();
            } catch (IOException ignored) {
            }
        }
    }
}
