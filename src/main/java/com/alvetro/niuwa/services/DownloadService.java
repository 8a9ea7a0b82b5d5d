/*
 * Takes download commands from started intents and from a bound binder, and passes them all to one
 * Downloader created in onCreate. The intent's "type" extra picks the command. Type 6 and the
 * binder's addTask build the target file name the same way and then call enqueue. The two paths
 * share interactResId: each type 6 intent sets it, and later addTask calls read it.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.download.DownloadServiceStub;

public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();
    private Downloader downloader;
    public static final String ACTION_DOWNLOAD = "com.alvetro.niuwa.service"+DownloadService.class.getName();
    /**
     * Holds the last "interact_res_id" extra seen by a type 6 intent; until one arrives it is
     * null, and file names fall back to the md5 key.
     */
    private String interactResId;

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = new Downloader(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if(null == intent || !intent.getAction().equals(ACTION_DOWNLOAD)){
            return;
        }

        // A missing "type" extra gives -1, which matches no case, so the intent is ignored, as is
        // any type outside 2 to 7.
        final int type=intent.getIntExtra("type",-1);
        switch (type){
            // Type 2 toggles the downloader: it starts it when idle and stops it when running.
            case 2:
                if (!downloader.isRunning()) {
                    downloader.start();
                } else {
                    downloader.stop();
                }

                break;
            case 3:
                String url=intent.getStringExtra("url");
                // Types 3, 4 and 5 each queue a non-empty "url" through a different Downloader
                // method; an empty or missing url is dropped.
                if (!TextUtils.isEmpty(url)) {
                    downloader.queueZip(url);
                }
                break;
            case 4:
                url=intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    downloader.queueUrl(url);
                }
                break;

            case 5:
                url=intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    downloader.queueResource(url);
                }
                break;
            case 6:
                final String _id = intent.getStringExtra("_id");
                url = intent.getStringExtra("url");
                final String path = intent.getStringExtra("path");
                final int download_type = intent.getIntExtra("download_type", -1);
                interactResId = intent.getStringExtra("interact_res_id");
                final String fileName;
                // Example: interact_res_id "abc" with download_type 4 gives "abc.zip"; any other
                // type, or no interact id, gives StringUtils.md5Key(_id).
                if(TextUtils.isEmpty(interactResId)){
                    fileName = StringUtils.md5Key(_id);
                }else {
                    if(download_type == 4){
                        fileName = interactResId+".zip";
                    }else{
                        fileName = StringUtils.md5Key(_id);
                    }                }

                // An _id that is already queued is not added again, so repeated intents for the
                // same item enqueue it only once.
                if(!TextUtils.isEmpty(url) && !downloader.isQueued(_id)){
                    downloader.enqueue(_id, url, path, download_type, fileName);
                }
                break;
            case 7:
                // Type 7 clears all queued tasks before passing the whole intent to the
                // downloader.
                downloader.cancelAll();
                downloader.handleIntent(intent);
                break;
        }
    }

    /**
     * Binder given to bound clients; startDownload and addTask drive the same downloader as the
     * intent commands.
     */
    private class DownloadBinder extends DownloadServiceStub {

        @Override
        public void cancelTask(String url) throws RemoteException {

        }

        @Override
        public void pauseTask(String url) throws RemoteException {

        }

        @Override
        public void resumeTask(String url) throws RemoteException {

        }

        @Override
        public void startDownload() throws RemoteException {
            downloader.start();
        }

        @Override
        public void addTask(String _id, String url, String path, int download_type) throws RemoteException {
            // Uses the same naming rule as type 6, with whatever interactResId the last type 6
            // intent left; unlike the intent path, no isQueued check is made before enqueue.
            final String fileName;
            if(TextUtils.isEmpty(interactResId)){
                fileName = StringUtils.md5Key(_id);
            }else {
                if(download_type == 4){
                    fileName = interactResId+".zip";
                }else{
                    fileName = StringUtils.md5Key(_id);
                }
            }
            downloader.enqueue(_id, url, path, download_type, fileName);

        }
    }
}
