/*
 * Keeps one process-wide native engine handle and creates or deletes it on a single worker thread,
 * so those calls run in submission order. A handle of 0 means no engine exists; getEngine returns
 * it as is, so callers must check for 0.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;

import com.chivox.AIEngine;
import com.chivox.AIEngineHelper;
import com.alvetro.niuwa.common.util.CrashReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChiShenInstance {

    public static final String TAG = ChiShenRecorderWrapper.class.getSimpleName();
    private Context mContext;
    private static final int INIT_RETRY_Times_MAX = 3;

    private ChiShenInstance(Context context) {
        mContext = context;
    }

    private static ChiShenInstance mChiShenInstance = null;

    /**
     * The context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static ChiShenInstance getInstance(Context context) {
        if (mChiShenInstance == null) {
            mChiShenInstance = new ChiShenInstance(context);
        }
        return mChiShenInstance;
    }

    private String appKey = "YOUR_CHIVOX_APP_KEY";
    private String secretKey = "YOUR_CHIVOX_SECRET_KEY";
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);


    public void runOnWorkerThread(Runnable r) {
        workerThread.execute(r);
    }

    private long engine = 0;

    public void init() {
        if (engine == 0) {
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again on the worker because several init calls can be queued
                        // before the first creates the engine.
                        if (engine == 0) {
                            byte[] buf = new byte[1024];
                            AIEngine.aiengine_get_device_id(buf, mContext);
                            // trim drops the trailing zero chars left from the unused part of the
                            // 1024-byte buffer.
                            deviceId = new String(buf).trim();
                            String provision = AIEngineHelper.extractResourceOnce(mContext, "aiengine.provision", false);
                            String cfg = String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"ws://cloud.chivox.com:8080\"}}",
                                    appKey, secretKey, provision);
                            engine = AIEngine.aiengine_new(cfg, mContext);
                        }
                        // A failed attempt queues another init and bumps the counter; with a limit
                        // of 3 that allows at most four attempts, after which the counter resets
                        // to 0, as it also does on success.
                        if (engine == 0 && mRetryTimes < INIT_RETRY_Times_MAX) {
                            init();
                            mRetryTimes++;
                        } else {
                            mRetryTimes = 0;
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    } catch (Error e) {

                    }
                }
            });
        }
    }

    private String deviceId = "";
    private int mRetryTimes = 0;

    public long getEngine() {
        return engine;
    }

    /**
     * Queued on the same worker, so it runs after any pending init; if the handle is still 0 when
     * called, nothing is queued and a pending init still creates an engine.
     */
    public void destroy() {
        if (engine != 0) {
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    if (engine != 0) {
                        AIEngine.aiengine_delete(engine);
                        engine = 0;
                    }
                }
            });
        }
    }
}
