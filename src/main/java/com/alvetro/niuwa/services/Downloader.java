/*
 * Callers add downloads through enqueue or the queueUrl, queueZip and queueResource helpers, and
 * each call starts the queue. runNext then takes entries from the head of mQueue and runs each as
 * a DownloadTask on AsyncTask's thread pool. The task reports back through the DownloadListener
 * methods. Each report is posted to the main looper and acted on only if it comes from the task in
 * mCurrentTask, which keeps stale tasks from touching the queue. Completion or error clears
 * mCurrent and mCurrentTask together and calls runNext again. The chain ends when the queue is
 * empty or stop has cleared mRunning.
 */
package com.alvetro.niuwa.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;

import java.net.MalformedURLException;
import java.util.LinkedList;

/**
 * The download service's queue: one {@link DownloadTask} runs at a time, in the order the
 * downloads were asked for. Each step is broadcast with {@link DownloadService#ACTION_DOWNLOAD}
 * ("type" 6 added, 0 progress, 1 complete, 7 stopped, 9 error; see DownloadReceiver) and shown in
 * a notification. Stopping puts the running download back at the head of the queue, so starting
 * again resumes with it.
 */
public class Downloader implements DownloadListener {

    /**
     * Passed unchanged to every DownloadTask as its retry count.
     */
    private static final int RETRY_COUNT = 3;
    /**
     * One notification id for every download, so only the running download is ever shown, and
     * cancelling this id removes it.
     */
    private static final int NOTIFICATION_ID = 0x2001;
    private static final String CHANNEL_ID = "download";

    /**
     * One requested download, kept unchanged while it waits, runs and, after a stop, waits again;
     * id is what isQueued matches and every broadcast carries, and type goes out as
     * "download_type" (-1 for plain files, 4 for zips from the queue helpers).
     */
    private static class Entry {
        final String id;
        final String url;
        final String path;
        final int type;
        final String fileName;

        Entry(String id, String url, String path, int type, String fileName) {
            this.id = id;
            this.url = url;
            this.path = path;
            this.type = type;
            this.fileName = fileName;
        }
    }

    private final Context mContext;
    /**
     * Task callbacks arrive on the task's threads; posting them through this handler moves every
     * change they make to the queue state onto the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<Entry> mQueue = new LinkedList<>();
    /**
     * Set together in runNext and cleared together in finishCurrent or cancelCurrent; non-null
     * means a download is in flight and runNext starts nothing more.
     */
    private Entry mCurrent;
    private DownloadTask mCurrentTask;
    /**
     * Cleared by stop and by runNext once nothing is left; while it is false, runNext leaves the
     * queue alone.
     */
    private boolean mRunning;

    public Downloader(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * runNext starts nothing while mCurrent is set, so calling this while a download runs only
     * keeps the queue going.
     */
    public void start() {
        mRunning = true;
        runNext();
    }

    /**
     * Cancelling clears mCurrentTask first, so any late callback from the cancelled task fails the
     * check in onMainThread and is dropped.
     */
    public void stop() {
        mRunning = false;
        if (mCurrent != null) {
            Entry stopped = mCurrent;
            cancelCurrent();
            mQueue.addFirst(stopped);
            broadcast(7, stopped, null);
        }
    }

    /**
     * A null id never matches, because both checks call equals on a non-null stored id.
     */
    public boolean isQueued(String id) {
        if (mCurrent != null && mCurrent.id != null && mCurrent.id.equals(id)) {
            return true;
        }
        for (Entry entry : mQueue) {
            if (entry.id != null && entry.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the entry even when an entry with the same id is already waiting or running. The
     * "added" broadcast goes out before start, so listeners hear type 6 before any progress for
     * the entry.
     */
    public void enqueue(String id, String url, String path, int downloadType, String fileName) {
        Entry entry = new Entry(id, url, path, downloadType, fileName);
        mQueue.add(entry);
        Intent added = broadcastIntent(6, entry);
        added.putExtra("is_paused", false);
        mContext.sendBroadcast(added);
        start();
    }

    /**
     * A file from the web, into the download folder.
     */
    public void queueUrl(String url) {
        // The key that StringUtils.md5Key derives from the URL is both the id and the file name,
        // so the same URL always gets the same id.
        String key = StringUtils.md5Key(url);
        enqueue(key, url, StorageUtils.getDownloadDir(mContext).getAbsolutePath(), -1, key);
    }

    /**
     * A zipped lesson, into the lessons folder, to be unzipped once it is complete.
     */
    public void queueZip(String url) {
        String key = StringUtils.md5Key(url);
        // Type 4 and a ".zip" name mark the entry as a lesson archive for whoever handles the
        // completion broadcast.
        enqueue(key, url, StorageUtils.getInteractResDir(mContext).getAbsolutePath(), 4, key + ".zip");
    }

    /**
     * A single resource file, into the lessons folder.
     */
    public void queueResource(String url) {
        String key = StringUtils.md5Key(url);
        enqueue(key, url, StorageUtils.getResourceDir(mContext).getAbsolutePath(), -1, key);
    }

    /**
     * Drops every queued download and cancels the running one.
     */
    public void cancelAll() {
        // Unlike stop, sends no broadcast for the dropped or cancelled downloads, and leaves
        // mRunning as it was.
        mQueue.clear();
        cancelCurrent();
    }

    /**
     * Tells the listeners that the download the intent names has stopped.
     */
    public void handleIntent(Intent intent) {
        // Only rebroadcasts a "stopped" event built from the intent's extras, with download_type
        // defaulting to -1; the queue and the running task are left as they are.
        Intent stopped = new Intent(DownloadService.ACTION_DOWNLOAD);
        stopped.putExtra("type", 7);
        stopped.putExtra("_id", intent.getStringExtra("_id"));
        stopped.putExtra("url", intent.getStringExtra("url"));
        stopped.putExtra("download_type", intent.getIntExtra("download_type", -1));
        mContext.sendBroadcast(stopped);
    }

    /**
     * cancel(true) may interrupt the task's thread. Nulling mCurrentTask is what makes
     * onMainThread ignore the task's later callbacks.
     */
    private void cancelCurrent() {
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
        }
        mCurrentTask = null;
        mCurrent = null;
        notificationManager().cancel(NOTIFICATION_ID);
    }

    /**
     * The loop, rather than a single step, lets an entry whose task cannot be built be reported
     * (error code 0) and skipped, and the next entry tried in the same call.
     */
    private void runNext() {
        while (mRunning && mCurrent == null && !mQueue.isEmpty()) {
            Entry entry = mQueue.removeFirst();
            try {
                mCurrent = entry;
                // The catch below exists because this constructor is what throws
                // MalformedURLException; mCurrent is set before it so that the catch can clear it
                // again.
                mCurrentTask = new DownloadTask(mContext, entry.id, entry.url, entry.path, this, entry.type,
                        entry.fileName, RETRY_COUNT, false, DownloadTask.DEFAULT_NONE, DownloadTask.DEFAULT_NONE);
                // The thread pool executor runs the download beside other AsyncTasks instead of
                // queueing it behind them on the serial executor.
                mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (MalformedURLException e) {
                CrashReporter.logException(e);
                mCurrent = null;
                mCurrentTask = null;
                broadcastError(entry, 0);
            }
        }
        // Reaching here with nothing running and nothing queued marks the downloader idle, so
        // isRunning turns false without a stop.
        if (mCurrent == null && mQueue.isEmpty()) {
            mRunning = false;
        }
    }

    @Override
    public void onStart(final DownloadTask task) {
        onMainThread(task, new Runnable() {
            @Override
            public void run() {
                notifyProgress(mCurrent, 0);
            }
        });
    }

    @Override
    public void onProgress(final DownloadTask task) {
        onMainThread(task, new Runnable() {
            @Override
            public void run() {
                // The broadcast carries the task's percent as it is; the notification gets it
                // truncated to an int, for example 42.7 shown as 42.
                Intent intent = broadcastIntent(0, mCurrent);
                intent.putExtra("process_progress", task.getPercent());
                mContext.sendBroadcast(intent);
                notifyProgress(mCurrent, (int) task.getPercent());
            }
        });
    }

    @Override
    public void onComplete(final DownloadTask task) {
        onMainThread(task, new Runnable() {
            @Override
            public void run() {
                // The entry is taken before finishCurrent clears mCurrent, because the broadcast
                // needs it. runNext comes last, so the next download starts only after listeners
                // have heard this one finish.
                Entry done = mCurrent;
                finishCurrent();
                broadcast(1, done, task.getFilePath());
                runNext();
            }
        });
    }

    @Override
    public void onError(final DownloadTask task, Throwable error, final int errorCode) {
        onMainThread(task, new Runnable() {
            @Override
            public void run() {
                // Same order as onComplete: keep the entry, clear the state, report errorCode,
                // then move on to the next entry.
                Entry failed = mCurrent;
                finishCurrent();
                broadcastError(failed, errorCode);
                runNext();
            }
        });
    }

    /**
     * Runs the step on the main thread if the task is still the running one; a task that has been
     * stopped or cancelled is no longer heard.
     */
    private void onMainThread(final DownloadTask task, final Runnable step) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Matching by identity drops callbacks from a task that was stopped, cancelled or
                // already finished, because by then mCurrentTask is null or names a newer task.
                if (task == mCurrentTask && mCurrent != null) {
                    step.run();
                }
            }
        });
    }

    /**
     * Unlike cancelCurrent, this does not cancel the task, which has already ended.
     */
    private void finishCurrent() {
        mCurrent = null;
        mCurrentTask = null;
        notificationManager().cancel(NOTIFICATION_ID);
    }

    private Intent broadcastIntent(int type, Entry entry) {
        Intent intent = new Intent(DownloadService.ACTION_DOWNLOAD);
        intent.putExtra("type", type);
        intent.putExtra("_id", entry.id);
        intent.putExtra("url", entry.url);
        intent.putExtra("download_type", entry.type);
        return intent;
    }

    /**
     * "full_path" is added only when a path is given, which here is only on completion.
     */
    private void broadcast(int type, Entry entry, String fullPath) {
        Intent intent = broadcastIntent(type, entry);
        if (fullPath != null) {
            intent.putExtra("full_path", fullPath);
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Error code 0 is what runNext sends when the task could not be created; otherwise the task's
     * own code is passed on.
     */
    private void broadcastError(Entry entry, int errorCode) {
        Intent intent = broadcastIntent(9, entry);
        intent.putExtra("error_code", errorCode);
        mContext.sendBroadcast(intent);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creating the channel on every call is allowed, since Android keeps one channel per id. The
     * bar's maximum of 100 means percent is expected in 0 to 100, and ongoing keeps the user from
     * swiping the notification away.
     */
    @SuppressWarnings("deprecation")
    private void notifyProgress(Entry entry, int percent) {
        NotificationManager manager = notificationManager();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mContext.getString(R.string.download_notification_title))
                .setContentText(entry.fileName)
                .setProgress(100, percent, false)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
