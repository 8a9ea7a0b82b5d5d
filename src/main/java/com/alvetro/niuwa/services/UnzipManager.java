/*
 * Runs zip extraction jobs keyed by task id through one shared manager, with at most one running
 * job per id. startUnzip registers an UnzipTask, sets MyApplication.isPrepareRes, extracts on the
 * RxJava io scheduler and handles the outcome on the Android main thread. The UnzipTask is both
 * Unzipper's progress listener and the holder of the UI listener, which setUnzipListener can swap
 * mid-job. On success the UI listener is told, the task is removed and the archive is deleted; on
 * failure it is only told and removed.
 */
package com.alvetro.niuwa.services;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.file.Unzipper;
import com.alvetro.niuwa.common.util.file.ZipProgressListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.UnzipFileInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UnzipManager  {

    public final static String TAG = UnzipManager.class.getSimpleName();
    public final static String INSTANCE_KEY = "com.alvetro.niuwa.service" + UnzipManager.class.getName();
    private final static UnzipManager INSTANCE = new UnzipManager();

    /**
     * Running tasks keyed by id; an entry lives from startUnzip until onCompleted or onError
     * removes it.
     */
    public Map<String, UnzipTask> tasks = new HashMap<String, UnzipTask>();
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    private UnzipManager() {}

    public static UnzipManager getInstance() {
        return INSTANCE;
    }


    /**
     * 查询获得对应的解压任务，重新设置对应的ProgressObject(有ui的listener)
     */
    public void setUnzipListener(final String unZipTaskId, final UnzipFileInterface unZipListener) {
        // Only a running task is updated and an unknown id is ignored, so a screen that reattaches
        // can receive the remaining progress and result callbacks.
        if (tasks.containsKey(unZipTaskId)) {
            UnzipTask unZipObject = tasks.get(unZipTaskId);
            unZipObject.progressArgs.setListener(unZipListener);
        }
    }

    public void startUnzip(String downloadUrl, final String unZipTaskId, String fullPath,
                           UnzipFileInterface unZipListener, final File srcFile, final File destFile, String label) {
        // A second call with an id that is already running is ignored, even with different files.
        if (!tasks.containsKey(unZipTaskId)) {

            // Cleared in onNext, onCompleted and onError.
            MyApplication.isPrepareRes = true;


            Unzipper.UnzipState args = new Unzipper.UnzipState(1024, unZipListener);
            final UnzipTask unZipObject = new UnzipTask(unZipTaskId, downloadUrl, fullPath, args);

            tasks.put(unZipTaskId, unZipObject);
            // The single emitted value only triggers the flatMap, which does the real work on the
            // io thread.
            subscriptions.add(Observable.create(new Observable.OnSubscribe<Integer>() {
                        @Override
                        public void call(Subscriber<? super Integer> subscriber) {
                            subscriber.onNext(0);
                            subscriber.onCompleted();
                        }
                    })
                    .flatMap(new Func1<Integer, Observable<?>>() {
                        @Override
                        public Observable<?> call(Integer integer) {
                            // Stored before unzipping because onStatus writes the success marker
                            // into this folder.
                            unZipObject.destFile = destFile;
                            if (!destFile.exists()) {
                                File parent = destFile.getParentFile();
                                if (parent != null && !parent.exists()) {
                                    parent.mkdirs();
                                }
                                destFile.mkdirs();
                            }
                            // An exception thrown here reaches onError on the main thread.
                            Unzipper.unzip(srcFile, destFile, unZipObject);
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            MyApplication.isPrepareRes = false;
                            // The listener reference may have been cleared, so each link is
                            // checked before onUnZipSuccess.
                            if (unZipObject != null && unZipObject.progressArgs != null && unZipObject.progressArgs.listenerRef != null && unZipObject.progressArgs.listenerRef.get() != null) {
                                unZipObject.progressArgs.listenerRef.get().onUnZipSuccess(unZipObject.taskId);
                            }
                            tasks.remove(unZipObject.taskId);


                            // The archive is deleted only after success; on error it is kept.
                            FileUtils2.deleteFile(srcFile.getPath());
                        }

                        @Override
                        public void onError(Throwable e1) {
                            MyApplication.isPrepareRes = false;
                            if (unZipObject != null && unZipObject.progressArgs != null && unZipObject.progressArgs.listenerRef != null && unZipObject.progressArgs.listenerRef.get() != null) {
                                unZipObject.progressArgs.listenerRef.get().onUnZipFail();
                            }
                            // Removing the entry lets a later startUnzip with the same id run
                            // again.
                            tasks.remove(unZipObject.taskId);
                        }

                        @Override
                        public void onNext(Object o) {
                            MyApplication.isPrepareRes = false;
                        }

                        }));

        }
    }

    /**
     * Receives Unzipper's callbacks for one job and keeps its id, URL, path, destination and UI
     * state.
     */
    public class UnzipTask implements ZipProgressListener {

        public String url, fullPath, taskId;
        public Unzipper.UnzipState progressArgs;

        public File destFile;

        /**
         * This form leaves progressArgs null, which the subscriber's null checks allow for.
         */
        public UnzipTask(String unzipId, String downloadUrl, String fullPath) {
            this.taskId = unzipId;
            this.url = downloadUrl;
            this.fullPath = fullPath;
        }

        public UnzipTask(String unzipId, String downloadUrl, String fullPath, Unzipper.UnzipState args) {
            this.taskId = unzipId;
            this.url = downloadUrl;
            this.fullPath = fullPath;
            this.progressArgs =args;
        }

        @Override
        public void onProgress(Unzipper.UnzipState args, float percentage) {
            // Maps a percentage of 0 to 1 onto 50 to 100; e.g. 0.4 gives 50 + 20 = 70.
            int percent =(int)(50 + 50 * percentage);
            args.reportProgress(url, percent, taskId);
        }

        @Override
        public void onFileStatus(String fileName, int status) {
        }

        @Override
        public void onStatus(int status) {
            // status 1: unzip finished, write a success marker listing the extracted files
            if (status == ZipProgressListener.STATUS_SUCCESS && destFile.exists()) {
                // The marker's first line is the URL's md5Key, followed by one line per file
                // returned by FileUtils2.listFiles, giving names only, without folders.
                FileWriter fw = null;
                BufferedWriter bw = null;
                try {
                    fw = new FileWriter(destFile.getAbsolutePath() + "/success.txt");
                    bw = new BufferedWriter(fw);
                    bw.write(StringUtils.md5Key(url));
                    bw.newLine();
                    ArrayList<File> listFiles = FileUtils2.listFiles(destFile);
                    for(int i=0;i<listFiles.size();i++){
                        File file = listFiles.get(i);
                        String line = file.getName().toString();
                        bw.write(line);
                        bw.newLine();
                    }
                    // The flush is needed because fw is closed before bw below; closing the
                    // FileWriter first would otherwise lose any text still in the buffer.
                    bw.flush();
                } catch (Exception e) {
                    // Write failures are printed and swallowed.
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(fw);
                    IoUtils.closeQuietly(bw);
                }
            }
        }
    }

}
