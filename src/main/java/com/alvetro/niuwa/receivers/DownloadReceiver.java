/*
 * Listens for download broadcasts and decodes the integer type extra into one of five events:
 * added, progress, complete, stop or error. Each event is forwarded with the task key, URL and
 * download type to the single listener given at construction. Alongside, it sets the shared flag
 * MyApplication.isPrepareRes to true while progress arrives and clears it on completion or error.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.services.DownloadService;

public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getSimpleName();
    private DownloadTaskListener listener;

    /**
     * Progress, stop and error events call the listener with no null check, so a non-null listener
     * is required.
     */
    public DownloadReceiver(
            DownloadTaskListener downloadInterface) {
        this.listener = downloadInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent != null && intent.getAction()
                .equals(DownloadService.ACTION_DOWNLOAD)) {
            // A missing type reads as -1. Like any code other than 0, 1, 6, 7 or 9, it matches no
            // case and is dropped.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 0: // 进度
                    long progress =
                            intent.getLongExtra("process_progress", 0L);
                    String _id = intent.getStringExtra("_id");
                    String url = intent.getStringExtra("url");
                    // download_type falls back to -1 when the sender omits it, and every case uses
                    // the same default.
                    int download_type = intent.getIntExtra("download_type", -1);
                    listener.onDownloadTaskProgress(_id, url,download_type,
                            progress);

                    // Set on every progress tick; added and stop events leave the flag as it was.
                    MyApplication.isPrepareRes = true;

                    break;
                case 1: // 完成
                    String _id1 = intent.getStringExtra("_id");
                    String url1 = intent.getStringExtra("url");
                    String full_path = intent.getStringExtra("full_path");
                    int download_type1 = intent.getIntExtra("download_type", -1);
                    // A completion with a null or empty URL is not reported, but the flag below is
                    // still cleared.
                    if (!TextUtils.isEmpty(url1)) {
                        listener.onDownloadTaskComplete(_id1,
                                url1, full_path, download_type1);
                    }

                    MyApplication.isPrepareRes = false;

                    break;
                case 6: // 已添加
                    String _id2 = intent.getStringExtra("_id");
                    String url2 = intent.getStringExtra("url");
                    int download_type2 = intent.getIntExtra("download_type", -1);
                    boolean is_paused =
                            intent.getBooleanExtra("is_paused", false);
                    // Added events are likewise dropped when the URL is null or empty; stop and
                    // error events are forwarded even then.
                    if (!TextUtils.isEmpty(url2)) {

                        listener.onDownloadTaskAdded(_id2, url2, download_type2);
                    }
                    break;
                case 7: // 停止

                    String _id3 = intent.getStringExtra("_id");
                    String url3 = intent.getStringExtra("url");
                    int download_type3 = intent.getIntExtra("download_type", -1);
                    listener.onDownloadTaskStop(_id3,url3,download_type3);

                    break;

                case 9: // 出错
                    String _id4 = intent.getStringExtra("_id");
                    String url4 = intent.getStringExtra("url");
                    // error_code defaults to -1 when absent.
                    int error_code = intent.getIntExtra("error_code", -1);
                    int download_type4 = intent.getIntExtra("download_type", -1);
                    listener.onDownloadTaskError(_id4,url4,download_type4, error_code);

                    MyApplication.isPrepareRes = false;
                    break;
            }
        }
    }


    public interface DownloadTaskListener {

        void onDownloadTaskAdded(String taskKey, String url, int download_type);

        void onDownloadTaskProgress(String taskKey,
                String url, int download_type, long progress);

        void onDownloadTaskComplete(String taskKey,
                String url, String path, int download_type);

        void onDownloadTaskStop(String taskKey,
                                String url, int download_type);

        void onDownloadTaskError(String taskKey,
                String url, int download_type, int errorCode);
    }
}
