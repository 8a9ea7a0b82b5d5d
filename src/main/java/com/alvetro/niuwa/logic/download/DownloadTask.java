/*
 * Downloads on threads from one cached pool that all tasks share, so several tasks can run at
 * once. execute() reports to the listener on the pool thread, in a fixed order: onStart first,
 * then either onComplete after the file is written and handed to the cache, or onError after an
 * IOException.
 */
package com.alvetro.niuwa.logic.download;

import android.content.Context;

import com.alvetro.niuwa.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one URL into the given folder on a background thread. The file is named by the MD5 key
 * of the URL and is handed to DownloadManager's disk cache once complete. Start, completion and
 * errors go to the listener, on the download thread.
 */
public class DownloadTask {

    /**
     * Shared by every task; it starts a thread for each concurrent download and reuses threads
     * that are idle.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int TIMEOUT_MS = 20 * 1000;

    private final URL url;
    private final File file;
    private final DownloadTaskListener listener;

    /**
     * A malformed URL throws here, before anything is queued or written.
     */
    public DownloadTask(Context context, String url, String path, DownloadTaskListener listener) throws MalformedURLException {
        this.url = new URL(url);
        // The name has no extension and comes from the URL string alone, so the same URL always
        // maps to the same file in a folder.
        this.file = new File(path, StringUtils.md5Key(url));
        this.listener = listener;
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart(DownloadTask.this);
                try {
                    download();
                    // Reached only when download() returned normally, so the cache never gets a
                    // file from a failed transfer.
                    DownloadManager.getInstance().saveToCache(url.toString(), file);
                    listener.onComplete(DownloadTask.this);
                } catch (IOException e) {
                    // Removes whatever part of the file was written before the failure.
                    file.delete();
                    listener.onError(DownloadTask.this, e);
                }
            }
        });
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Only 200 counts as success; any other code, including another 2xx, becomes an
            // IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream
            // below throws.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            // Runs after both success and failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
