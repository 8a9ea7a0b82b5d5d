/*
 * Queues downloads on one worker thread, so they run one after another in submission order. Each
 * transfer writes to a ".part" file beside the target and renames it only once every byte has
 * arrived. The target therefore appears only when complete. Results pass through a Handler on the
 * main looper, so onDownloadComplete or onDownloadError always runs on the main thread. On an
 * IOException the target path is deleted before the error is posted.
 */
package com.alvetro.niuwa.logic.downloader.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.downloader.listener.DownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into a folder, one at a time, and reports each result to its listener on the
 * main thread. A file is named by the MD5 key of its URL, with the URL's extension.
 */
public class DownloadManager {

    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int TIMEOUT_MS = 20 * 1000;
    private static DownloadManager instance;

    /**
     * A single thread means a second call waits until the first download ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so posted callbacks run on the main thread whichever thread called
     * download().
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    /**
     * Synchronized so that two first calls from different threads cannot create two instances.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(final String url, final String dirPath, final DownloadTaskListener listener) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        // The key is taken from the full URL, query included, so URLs that differ only in their
        // query get different files.
        final String fileName = StringUtils.md5Key(url) + extension;
        final File file = new File(dirPath, fileName);
        // Called on the thread that called download(), before the task is queued.
        listener.onFileName(fileName, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, file);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete(url, file);
                        }
                    });
                } catch (final IOException e) {
                    // Deletes whatever is at the final path, so after an error no file exists
                    // under that name.
                    file.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private static void fetch(String url, File file) throws IOException {
        // Both timeouts are 20 s; the read timeout applies to each wait for data, not to the whole
        // transfer.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any code other than 200 is an error, and the message holds the code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            File partial = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The final name exists only after this rename; a failed rename becomes an IOException
            // and takes the error path.
            if (!partial.renameTo(file)) {
                throw new IOException("cannot move " + partial + " to " + file);
            }
        } finally {
            connection.disconnect();
        }
    }
}
