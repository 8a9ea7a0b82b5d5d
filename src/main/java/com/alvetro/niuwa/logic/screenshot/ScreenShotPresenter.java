/*
 * Shows a screenshot thumbnail in a small dialog pinned to the screen's end edge and, when the
 * user taps it, sends a feedback package. The tap closes the dialog, then zips the download log
 * and the picture on an io thread, uploads the zip through QiniuUploader, and posts the resulting
 * link to the log endpoint. The zip is deleted after the upload, whether it succeeded or failed.
 * All Rx work goes into one shared composite subscription, and a single Handler runs the 8-second
 * auto-dismiss. Calling release() cancels both.
 */
package com.alvetro.niuwa.logic.screenshot;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.file.ZipUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiUrls;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.LogUrl;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.RequestBody;

import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class ScreenShotPresenter {

    private static final String TAG = ScreenShotPresenter.class.getSimpleName();

    /**
     * Replaces the upload host prefix in URLs returned by the uploader, so the link sent to the
     * server points at this base instead.
     */
    private static final String IMAGE_BASE_URL = ApiUrls.serverUrl("http://static.example") + "/";

    /**
     * 8 * 1000 = 8000 ms, which is how long the dialog stays visible before it closes itself.
     */
    private static final int DISMISS_DELAY_MS = 8 * 1000;

    private Context context;
    private Dialog dialog;
    private View dialogView;
    /**
     * Created without arguments, so it binds to the Looper of the thread that builds the
     * presenter. That thread must have a Looper, normally the main thread.
     */
    private Handler handler;

    /**
     * Every subscription this class starts is added here. Unsubscribing it in release() stops
     * zipping, feedback posting and deletion still in flight.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public ScreenShotPresenter(Context context) {
        this.context = context;
        handler = new Handler();
    }

    /**
     * Each add goes through this method, so the field is replaced by whatever
     * RxUtils.ensureSubscriber returns before new work is registered.
     */
    private rx.subscriptions.CompositeSubscription resetSubscriptions() {
        subscriptions = RxUtils.ensureSubscriber(subscriptions);
        return subscriptions;
    }

    /**
     * Removes every pending callback, including the auto-dismiss timer. It does not close a dialog
     * that is already showing.
     */
    public void release() {
        RxUtils.unsubscribeSafely(subscriptions);
        handler.removeCallbacksAndMessages(null);
    }

    public void showScreenShot(final String path) {
        // The dialog and its view are built once and then reused. Later calls only rebind the
        // click action, the picture and the timer.
        if (dialog == null) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.layout_screen_shot, null);
            dialog = new Dialog(context, R.style.ScreenShotDialog);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);
            try {
                Window window = dialog.getWindow();
                if (window != null) {
                    // The window is vertically centred on the end edge, with no decor padding and
                    // wrap-content size, so it hugs the thumbnail.
                    window.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener is re-set on every call so that a tap uploads this call's path, not the one
        // captured when the dialog was first built.
        dialogView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                uploadScreenShot(path);
            }
        });
        ImageView iv = (ImageView) dialogView.findViewById(R.id.screen_shot);
        // Caching is turned off, so the file at the path is decoded again each time instead of a
        // stale cached bitmap being shown for a reused path.
        Glide.with(AppContext.getContext()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(iv);
        dialog.show();

        // Clearing first restarts the countdown. Otherwise a timer from an earlier screenshot
        // could close this one before its 8 seconds are up.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, DISMISS_DELAY_MS);
    }

    /**
     * Only reached after showScreenShot has created the dialog. Any exception from dismiss is
     * printed and swallowed.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadScreenShot(String picPath) {
        // subscribeOn(main) only affects the emission of the path. The map runs on an io thread,
        // and its result may be null when nothing could be zipped, which uploadZip then ignores.
        resetSubscriptions().add(Observable.just(picPath).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String picPath) {
                        return zipLogAndPicture(picPath);
                    }
                }).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(final String zipPath) {
                        uploadZip(zipPath);
                    }
                }));
    }

    /**
     * 将下载日志和截图打包成zip，失败时返回null
     */
    private String zipLogAndPicture(String picPath) {
        String logRoot = StorageUtils.getLogDir(context).getAbsolutePath();
        String path = logRoot + File.separator + "download_error.log";
        File logFile = new File(path);
        File picFile = new File(picPath);
        List<File> fileList = new ArrayList<>();
        // Each file is included only if it exists, so the zip can hold the log, the picture or
        // both. If neither exists, the method returns null and no zip is written.
        if (logFile.exists()) {
            fileList.add(logFile);
        }
        if (picFile.exists()) {
            fileList.add(picFile);
        }
        if (fileList.size() == 0) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so minute 5
        // appears as "5". Two packages made in the same minute get the same name.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String zipPath = logRoot + File.separator + year + "_" + month + "_" + day + "_" + hour + "_" + minute + ".zip";
        try {
            // The zip is written into the log directory. Both a false result and an IOException
            // lead to the null return below.
            boolean zipSuccess = ZipUtils.zip(fileList, new File(zipPath));
            if (zipSuccess) {
                return zipPath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传zip包，结束后删除本地文件
     */
    private void uploadZip(final String file) {
        // An empty or null path means zipping failed, so no upload is made and no file is deleted.
        if (!TextUtils.isEmpty(file)) {
            QiniuUploader uploader = new QiniuUploader();
            uploader.upload(7, file, new QiniuUploader.UploadListener() {

                @Override
                public void onSucceed(String url, String sectionID) {

                }

                @Override
                public void onSucceed(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        // String.replace swaps every occurrence of the upload host prefix for
                        // IMAGE_BASE_URL. Any other URL passes through unchanged.
                        url = url.replace(ApiUrls.serverUrl("http://upload.example") + "/", IMAGE_BASE_URL);
                        submitFeedback(url);
                    }
                    // The zip is removed after success even when the URL is empty, and also on
                    // failure. The source picture and the log file are kept.
                    deleteFile(file);
                }

                @Override
                public void onFailed() {
                    deleteFile(file);
                }

                @Override
                public void onProgress(int present) {

                }
            });
        }
    }

    private void submitFeedback(final String url) {
        // The request runs on io and the result is delivered on the main thread. Errors are
        // swallowed, so the user sees the success message only when onNext fires.
        resetSubscriptions().add(ApiClient.getInstance().apiService().postLog(buildRequestBody(url))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object aVoid) {
                        showSuccess((Void) aVoid);
                    }

                    public void showSuccess(Void aVoid) {
                        SystemMsgService.show("反馈成功");
                    }
                }));
    }

    /**
     * Wraps the URL in a LogUrl, serializes it with JsonHelper, and sends it as a JSON request
     * body.
     */
    private RequestBody buildRequestBody(final String url) {
        LogUrl feedback = new LogUrl(url);
        String json = JsonHelper.toJson(feedback);
        return JsonRequestBodies.toJsonBody(json);
    }

    private void deleteFile(final String path) {
        // The delete runs on io and the result comes back on the main thread. An exception during
        // deletion is printed and reported as false.
        resetSubscriptions().add(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> subscriber) {
                boolean success = false;
                try {
                    File file = new File(path);
                    success = file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(success);
            }
        }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean deleted) {
                onDeleted(deleted);
            }

            // Receives the delete result; nothing currently uses it.
            public void onDeleted(Boolean deleted) {

            }
        }));
    }
}
