/*
 * Drives a resource-preparation view: it checks the recording permission, asks DownloadService by
 * intent to download or cancel a lesson's resources, and hands unzipping to the UnzipManager
 * singleton with files and prefix taken from the view. The constructor casts the given
 * IPreStepView to PrepareInteractResView, so it must be one, and both fields then point at the
 * same object. One download Intent is created lazily and reused by later download and cancel
 * calls.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.loading;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.PermissionChecker;
import com.alvetro.niuwa.module.interact.course.CheckPermissionListener;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.UnzipManager;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.subscriptions.CompositeSubscription;

public class PrepareInteractResViewCtrlr {

    public static final String TAG = PrepareInteractResViewCtrlr.class.getSimpleName();

    private static final int MSG_UPDATE_UNZIP_FILE_PROGRESS = 0x1000;

    private PermissionChecker mRecordPermissionChecker;

    private Context mContext;

    private boolean mEnableDownloadRes;

    private IPreStepView mIPreStepView;

    private PrepareInteractResView mPrepareInteractResView;

    protected CompositeSubscription mSubscriptions = new CompositeSubscription();

    private Intent mDownloadResService;

    private UpdateUIHandler mHandler = new UpdateUIHandler(this);

    /**
     * Holds the controller weakly so queued messages don't keep it and its view alive; a message
     * that arrives after the controller is collected is ignored.
     */
    public static class UpdateUIHandler extends Handler {

        private WeakReference<PrepareInteractResViewCtrlr> mPresenter;

        public UpdateUIHandler(PrepareInteractResViewCtrlr presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_UNZIP_FILE_PROGRESS:
                    if (mPresenter.get() == null) {
                        break;
                    }
                    // The cast unboxes a Float, so any other obj type throws; Math.round then
                    // gives an int, e.g. 42.5f becomes 43 and 42.4f becomes 42.
                    float percentge = (float) msg.obj;
                    mPresenter.get().mPrepareInteractResView.updateProgress(Math.round(percentge));
                    break;
                default:
                    break;
            }
        }
    }

    public PrepareInteractResViewCtrlr(Context context, IPreStepView preStepView) {
        mContext = context;
        mIPreStepView = preStepView;
        mPrepareInteractResView = (PrepareInteractResView) preStepView;
        mRecordPermissionChecker = new PermissionChecker();
    }

    /**
     * Results come back only through the listener callbacks, and a null listener just skips
     * forwarding; on denial the listener is told first, then a long record_failed toast is shown
     * with the application context.
     */
    public void checkRecordPermission(CheckPermissionListener listener) {
        mPrepareInteractResView.updateNotifyText("检测录音权限");
        mRecordPermissionChecker.checkAudioPermission(new PermissionChecker.PermissionCheckListener() {
            @Override
            public void onGranted() {
                mPrepareInteractResView.updateNotifyText("当前有录音权限");
                if (listener != null) {
                    listener.hasRecordPermission();
                }
            }

            @Override
            public void onDenied() {
                if (listener != null) {
                    listener.hasNotOpenRecordPermission();
                }
                Toast.makeText(AppContext.getContext(), R.string.record_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Acts only once downloadInteractLessonResources has created the intent, and reuses it, so the
     * service gets the last id, url and path with type switched from 6 to 7; start failures are
     * logged, not thrown.
     */
    public void cancelDownload() {
        if (mDownloadResService != null) {
            mDownloadResService.setAction(DownloadService.ACTION_DOWNLOAD);
            mDownloadResService.putExtra("type", 7);
            try {
                mPrepareInteractResView.getContext().startService(mDownloadResService);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * A null or empty url does nothing; otherwise the id is sent under both _id and
     * interact_res_id, and the same intent is kept for cancelDownload.
     */
    public void downloadInteractLessonResources(String url, String interactResId, String filePath) {
        if (!TextUtils.isEmpty(url)) {
            FileUtils2.createPath(new File(filePath), true);
            mPrepareInteractResView.updateNotifyText(mPrepareInteractResView.getResources().
                    getString(R.string.download_course_notify));

            if (mDownloadResService == null) {
                mDownloadResService = new Intent(mPrepareInteractResView.getContext(), DownloadService.class);
            }
            mDownloadResService.setAction(DownloadService.ACTION_DOWNLOAD);
            mDownloadResService.putExtra("type", 6);
            mDownloadResService.putExtra("_id", interactResId);
            mDownloadResService.putExtra("url", url);
            mDownloadResService.putExtra("path", filePath);
            mDownloadResService.putExtra("interact_res_id", interactResId);
            mDownloadResService.putExtra("download_type", 4);
            try {
                mPrepareInteractResView.getContext().startService(mDownloadResService);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * If courseId equals the view's save directory, the view is the unzip callback and courseId
     * the id; otherwise the save directory is the id and the callback is null, so the view gets no
     * progress, success or failure calls. courseId must not be null.
     */
    public void unzip(String url, String courseId, String filePath) {
        if (courseId.equals(mIPreStepView.getSaveDir())) {
            UnzipManager.getInstance().startUnzip(url, courseId, filePath, mIPreStepView, mIPreStepView.getSrcFile(), mIPreStepView.getDestFile(), mIPreStepView.getPrefix());
        } else {
            UnzipManager.getInstance().startUnzip(url, mIPreStepView.getSaveDir(), filePath, null, mIPreStepView.getSrcFile(), mIPreStepView.getDestFile(), mIPreStepView.getPrefix());
        }
    }

    public boolean getEnableDownloadRes() {
        return mEnableDownloadRes;
    }

    public void setEnableDownloadRes(boolean status) {
        mEnableDownloadRes = status;
    }

}
