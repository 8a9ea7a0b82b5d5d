/*
 * Gives each subclass its own background looper thread and a handler bound to it, so database
 * writes posted with handler.post run one at a time, in posting order, off the caller's thread.
 */
package com.alvetro.niuwa.logic.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * base class for the cache classes; posts database work to a background handler thread
 */
public abstract class AsyncDbWorker {
    protected static final int bufferSize = 1024;
    protected static final String audioType = "audio";
    private static final String threadName = "RECORD_PARSE_THREAD";


    protected class WorkerThread extends HandlerThread implements Handler.Callback {
        public WorkerThread() {
            super(AsyncDbWorker.threadName);
        }

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }

    protected WorkerThread workerThread = new WorkerThread();
    protected Handler handler;

    protected AsyncDbWorker() {
        // The thread must be started first, because getLooper waits until the started thread has
        // created its looper.
        workerThread.start();
        handler = new Handler(workerThread.getLooper(), workerThread);
    }


    public void shutdown() {
        // Stops the looper, so runnables still queued and not yet run are dropped.
        workerThread.quit();
    }
}
