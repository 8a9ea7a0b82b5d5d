/*
 * Downloads resources by URI, backed by a size-limited disk cache and a single worker thread.
 * download() first looks up a DiskLruCache entry keyed by the URI's md5Key; on a hit it notifies
 * listeners of success at once, otherwise it builds a DownloadTask that writes into the HTTP cache
 * directory and queues it. The DownloadWorker thread loops while running, taking tasks from
 * TaskQueue only while fewer than ten are active, and each task's listener frees its active slot
 * and reports success or failure to every DownloadStateListener. initDiskCache must run first:
 * until then diskCache is null, so lookups miss and saveToCache does nothing.
 */
package com.alvetro.niuwa.logic.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.AndroidVersion;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.image.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@SuppressWarnings("deprecation")
public class DownloadManager {

    /**
     * 磁盘缓存大小(10M)
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * 磁盘缓存目录
     */
    private static final String DISK_CACHE_DIR = "down_cache";
    /**
     * HTTP缓存目录
     */
    private static final String HTTP_CACHE_DIR = "down_http";
    /**
     * 首个下标
     */
    private static final int FIRST_INDEX = 0;
    /**
     * 最大待处理(缓存)任务数
     */
    private static final int MAX_PENDING_TASKS = 100;
    /**
     * 最大激活任务数
     */
    private static final int MAX_ACTIVE_TASKS = 10;
    /**
     * 缓冲区大小
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 当前类的标识
     */
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Null until initDiskCache opens it, and read or written only while holding lock.
     */
    private DiskLruCache diskCache;

    /**
     * Created eagerly at class load, so the constructor, and with it the worker thread, runs as
     * soon as the class is first used.
     */
    private static DownloadManager instance = new DownloadManager();
    /**
     * Zero-length array used only as the monitor that guards diskCache.
     */
    private byte[] lock = new byte[0];
    private List<DownloadStateListener> listeners = new ArrayList<>();
    private TaskQueue taskQueue;
    private DownloadWorker downloadWorker;
    /**
     * The worker adds to this list and the task listener removes from it; its size is what
     * TaskQueue.take compares against MAX_ACTIVE_TASKS.
     */
    private List<DownloadTask> activeTasks;
    /**
     * Loop condition of DownloadWorker; release clears it, and enqueue sets it again when it
     * restarts a dead worker.
     */
    private boolean running;

    /**
     * The worker starts immediately and polls the empty queue once a second until a task arrives.
     */
    private DownloadManager() {
        taskQueue = new TaskQueue();
        downloadWorker = new DownloadWorker();
        activeTasks = new ArrayList<>();
        downloadWorker.start();
        running = true;
    }

    public static DownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
            }
            return instance;
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return StorageUtils.getDiskCacheDir(context, uniqueName);
    }

    /**
     * 获取当下载缓存的地址
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context) {
        final File externalCacheDir;
        // For package name p on older platforms the path becomes the external storage root
        // followed by /Android/data/p/cache/.
        if (AndroidVersion.isAtLeastFroyo()) {
            externalCacheDir = context.getExternalCacheDir();
        } else {
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            externalCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return externalCacheDir;
    }

    /**
     * 检查外存空间是否可被移除
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // The platform query is unavailable before Gingerbread, so storage is then assumed to be
        // removable.
        if (AndroidVersion.isAtLeastGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * 添加一个状态监听器
     */
    public void addListener(DownloadStateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除一个状态监听器
     */
    public void removeListener(DownloadStateListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Only state 3 (success) and state 4 (failure) reach listeners; any other value is dropped
     * without effect.
     */
    private void notifyListeners(int downloadState) {
        for (DownloadStateListener listener : listeners) {
            switch (downloadState) {
                case 3: // 下载成功
                    listener.onSuccess();
                    break;
                case 4: // 下载失败
                    listener.onFailure();
                    break;
                default:
                    break;
            }
        }
    }

    public void initDiskCache(Context context) {
        synchronized (lock) {
            // An open cache is kept as it is, so repeated calls reopen only after the cache was
            // closed or never opened.
            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = getDiskCacheDir(context, DISK_CACHE_DIR);
                if (diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    // Opens only when free space exceeds 10 * 1024 * 1024 = 10485760 bytes;
                    // otherwise, or when open throws, diskCache keeps its previous value.
                    if (StorageUtils.getAvailableSize() > DISK_CACHE_SIZE) {
                        try {
                            // Version 1 with one value per entry, which is why every read and
                            // write uses index FIRST_INDEX.
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
                        } catch (IOException e) {
                        }
                    }
                }
            }
            lock.notifyAll();
        }
    }


    /**
     * 停止下载线程并清空监听器
     */
    public void release() {
        // Only clears the flag; the worker leaves its loop after its current take returns and that
        // task runs, and a later enqueue starts a new worker.
        running = false;
        listeners.clear();
    }

    /**
     * 开启下载任务
     *
     * @param uri 资源地址
     */
    private void startDownload(String uri) {
        try {
            // Any failure while creating or queuing the task is swallowed, so no listener is told
            // about it.
            enqueue(createTask(uri));
        } catch (Exception e) {
        }
    }

    /**
     * 将一个下载任务放入缓存
     */
    private void enqueue(DownloadTask task) {
        taskQueue.add(task);
        // Replaces a worker whose thread has ended; running is set first so that the new loop does
        // not exit at once.
        if (downloadWorker != null && !downloadWorker.isAlive()) {
            running = true;
            downloadWorker = new DownloadWorker();
            downloadWorker.start();
        }
    }

    /**
     * 创建一个下载任务
     */
    private DownloadTask createTask(String uri) {
        // Ties each task's lifecycle to the manager: an error or a completion frees the active
        // slot before listeners are notified.
        DownloadTaskListener taskListener = new DownloadTaskListener() {

            @Override
            public void onStart(DownloadTask task) {
            }

            @Override
            public void onError(DownloadTask task, Throwable t) {
                // Removing the task lets TaskQueue.take hand out another task once the count drops
                // below ten.
                if (activeTasks.contains(task)) {
                    activeTasks.remove(task);
                }
                notifyListeners(4);
            }

            @Override
            public void onComplete(DownloadTask task) {
                if (activeTasks.contains(task)) {
                    activeTasks.remove(task);
                }
                notifyListeners(3);
            }

            @Override
            public void onCancel(DownloadTask task) {
            }

        };
        DownloadTask task = null;
        try {
            // Tasks write into a directory separate from the LRU cache directory, and it is
            // created if it does not exist.
            File httpCacheDir = getDiskCacheDir(AppContext.getContext(), HTTP_CACHE_DIR);
            if (httpCacheDir != null && !httpCacheDir.exists()) {
                httpCacheDir.mkdirs();
            }
            String path = httpCacheDir.getAbsolutePath();
            task = new DownloadTask(AppContext.getContext(), uri, path, taskListener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Uses the same md5Key as lookupCachedPath so that a saved file is found later, and writes
     * only when no entry exists for the key.
     */
    void saveToCache(String uri, File cacheFile) {
        synchronized (lock) {
            if (diskCache != null) {
                String key = StringUtils.md5Key(uri);
                OutputStream out = null;
                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot == null) {
                        DiskLruCache.Editor editor = diskCache.edit(key);
                        if (editor != null) {
                            // Copies one byte per read, with both streams buffered at 8 KiB to
                            // avoid a system call for every byte.
                            out = editor.newOutputStream(FIRST_INDEX);
                            BufferedInputStream in = new BufferedInputStream(new FileInputStream(cacheFile), BUFFER_SIZE);
                            BufferedOutputStream buff = new BufferedOutputStream(out, BUFFER_SIZE);
                            int value;
                            while ((value = in.read()) != -1) {
                                buff.write(value);
                            }
                            // Closing the buffered stream flushes its last bytes into the editor's
                            // stream before commit publishes the entry.
                            buff.close();
                            in.close();
                            editor.commit();
                            out.close();
                        }
                    } else {
                        // An entry already exists, so its stream is only closed and the cached
                        // file is left as it is.
                        snapshot.getInputStream(FIRST_INDEX).close();
                    }
                } catch (IOException e) {
                } catch (Exception e) {
                } finally {
                    // Closes out again in case an exception interrupted the copy before the normal
                    // close.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * 启动一个下载任务, 已有缓存时直接通知成功
     */
    public void download(String uri) {
        // A cache hit reports success without downloading anything, so listeners cannot tell a hit
        // from a finished download.
        String path = lookupCachedPath(uri);
        if (path != null) {
            notifyListeners(3);
        } else {
            startDownload(uri);
        }
    }

    /**
     * 根据资源Uri获取缓存文件路径
     */
    public String getCachedPath(String uri) {
        String path = null;
        // A null or empty URI returns null without touching the cache.
        if (!TextUtils.isEmpty(uri)) {
            path = lookupCachedPath(uri);
            if (path == null) {
                path = null;
            }
        }
        return path;
    }

    /**
     * Returns the snapshot's path, or null when the cache is not open, the key is missing, or the
     * read throws IOException.
     */
    private String lookupCachedPath(String uri) {
        String path = null;
        String key = StringUtils.md5Key(uri);
        synchronized (lock) {
            try {
                if (diskCache != null) {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        path = snapshot.getPath();
                        snapshot.getInputStream(FIRST_INDEX).close();
                    }
                }
            } catch (IOException e) {
            }
        }
        return path;
    }


    /**
     * FIFO queue over a LinkedList: add and poll lock the queue itself, while the active count is
     * read from the manager without that lock.
     */
    private class TaskQueue {

        private Queue<DownloadTask> pending;

        public TaskQueue() {
            pending = new LinkedList<>();
        }

        /**
         * 向缓存中添加一个新的下载任务
         */
        public synchronized void add(DownloadTask task) {
            pending.offer(task);
        }

        /**
         * 从缓存中取出一个下载任务, 阻塞直到激活任务有空位且有待处理任务
         */
        public DownloadTask take() {
            // Polls once a second and returns only when fewer than ten tasks are active and one is
            // pending; with ten active it sleeps even if tasks are waiting. Interrupts are printed
            // and the loop continues, so it never returns null.
            while (true) {
                if (activeTasks.size() < MAX_ACTIVE_TASKS) {
                    DownloadTask task;
                    synchronized (this) {
                        task = pending.poll();
                    }
                    if (task != null) {
                        return task;
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A position at or beyond size yields null; a negative position passes the check and
         * LinkedList.get throws IndexOutOfBoundsException.
         */
        public DownloadTask get(int position) {
            DownloadTask task = null;
            if (position < size()) {
                task = ((LinkedList<DownloadTask>) pending).get(position);
            }
            return task;
        }

        public int size() {
            return pending.size();
        }

        /**
         * Removes the first element equal to the task at location; when location is out of range
         * this becomes remove(null).
         */
        public boolean removeAt(int location) {
            return pending.remove(get(location));
        }

        public boolean remove(com.alvetro.niuwa.services.DownloadTask task) {
            return pending.remove(task);
        }

    }


    private class DownloadWorker extends Thread {

        private static final String THREAD_NAME = "DownloadThread";

        private DownloadWorker() {
            super(THREAD_NAME);
        }

        @Override
        public void run() {
            super.run();
            // running is checked only after a task has been taken and executed, so clearing it
            // does not stop a worker that is blocked in take.
            while (running) {
                DownloadTask task = taskQueue.take();
                if (task != null) {
                    activeTasks.add(task);
                    task.execute();
                }
            }
        }

    }


    /**
     * Callbacks carry no URI, so a listener cannot tell which download succeeded or failed.
     */
    public interface DownloadStateListener {

        void onSuccess();

        void onFailure();

    }

}
