/*
 * Uploads one local file to Qiniu storage in two stages. A call to upload or uploadWithSection
 * stores the path, listener and section, builds the object key, and fetches an upload token for
 * that key from the API on an IO thread. On the main thread the token is put into the static
 * AUTHORIZER, and the file is then sent with IO.putFile. The listener gets progress, then exactly
 * one of success (with the CDN URL) or failure, after which it is cleared. buildTokenUrl must run
 * before putToQiniu because it sets uploadKey, and the uploading flag rejects a second put while
 * one is running.
 */
package com.alvetro.niuwa.logic.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.Md5KeyGenerator;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.QiNiuTokenTemplate;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.File;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class QiniuUploader {
    private static final String BUCKET_NAME = "media";
    private static final String DEV_ENV = "dev";
    private static final String PROD_ENV = "prod";
    /**
     * Public files are read from this CDN host; onSuccess appends the uploaded key after the
     * trailing slash.
     */
    public static final String BASE_URL = ApiUrls.serverUrl("http://cdn.service.example") + "/";

    private interface UploadDirs {
        String AVATAR_DIR = "avatar";
        String POST_DIR = "post";
        String USER_BG_DIR = "user_bg";
        String AUDIO_MSG_DIR = "audio_msg";
        String GROUP_DIR = "group";
        String GLOBALLOG_DIR = "globallog";
    }

    public interface UploadListener {
        void onSucceed(String key);

        void onSucceed(String key, String sectionId);

        void onProgress(int progress);

        void onFailed();
    }

    private static final String TAG = QiniuUploader.class.getSimpleName();

    /**
     * Every key starts with this environment folder, so test builds and production builds write to
     * separate prefixes.
     */
    private static final String ENV_PREFIX = (SdkConfig.TEST_MODE) ? DEV_ENV : PROD_ENV;

    /**
     * Static and shared by every uploader instance: each token fetch overwrites the upload token
     * that any later put will use.
     */
    static public Authorizer AUTHORIZER = new Authorizer();

    private String fileName;
    private UploadListener listener;

    /**
     * volatile because it is set before IO.putFile and cleared in its callbacks, which may run on
     * another thread.
     */
    volatile boolean uploading = false;

    private String uploadKey;
    private String sectionId;

    public QiniuUploader() {
    }

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Replaces the field with whatever RxUtils.ensureSubscriber returns, so each token request is
     * added to that set and can be unsubscribed along with it.
     */
    private rx.subscriptions.CompositeSubscription renewSubscriptions() {
        subscriptions = RxUtils.ensureSubscriber(subscriptions);
        return subscriptions;
    }

    /**
     * The key and token URL are built right away on the calling thread, which also reads the whole
     * file to hash it. Only the network fetch runs on Schedulers.io, and its results are delivered
     * on the main thread.
     */
    private void requestTokenAndUpload(int category, final String fileName) {
        renewSubscriptions().add(ApiClient.getInstance().apiService()
                .fetchQiniuToken(buildTokenUrl(category, fileName))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QiNiuTokenTemplate>() {
                    @Override
                    public void onNext(QiNiuTokenTemplate qiNiuTokenTemplate) {
                        onTokenReceived(qiNiuTokenTemplate);
                    }

                    @Override
                    public void onCompleted() {
                        RxUtils.unsubscribeSafely(subscriptions);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed token fetch ends the upload; the listener hears onFailed once
                        // and is then cleared, so no later callback reaches it.
                        RxUtils.unsubscribeSafely(subscriptions);
                        if (listener != null) {
                            listener.onFailed();
                            listener = null;
                        }
                    }

                    public void onTokenReceived(QiNiuTokenTemplate tokenTemplate) {
                        // If the response or its data is missing, the token is left unchanged, and
                        // the upload still goes ahead with whatever token AUTHORIZER already held.
                        if (tokenTemplate != null && tokenTemplate.data != null) {
                            String token = tokenTemplate.data.tok;
                            AUTHORIZER.setUploadToken(token);
                        }
                        uploadFromPath(fileName);
                    }
                }));
    }

    public void upload(int category, String filePath, UploadListener listener) {
        this.fileName = filePath;
        this.listener = listener;
        requestTokenAndUpload(category, filePath);
    }

    /**
     * Same as upload, but a non-empty sectionId makes onSuccess call the two-argument onSucceed
     * with that id.
     */
    public void uploadWithSection(int category, String filePath, String sectionId, UploadListener listener) {
        this.fileName = filePath;
        this.listener = listener;
        this.sectionId = sectionId;
        requestTokenAndUpload(category, filePath);
    }

    private String buildTokenUrl(int category, String fileName) {
        String targetDir = null;
        // Categories 1 and 2 both go to the avatar folder, and 6 goes to a nested group/avatar
        // folder.
        switch (category) {
            case 1:
            case 2:
                targetDir = UploadDirs.AVATAR_DIR;
                break;
            case 3:
                targetDir = UploadDirs.POST_DIR;
                break;
            case 4:
                targetDir = UploadDirs.USER_BG_DIR;
                break;
            case 5:
                targetDir = UploadDirs.AUDIO_MSG_DIR;
                break;
            case 6:
                targetDir = UploadDirs.GROUP_DIR + "/" + UploadDirs.AVATAR_DIR;
                break;
            case 7:
                targetDir = UploadDirs.GLOBALLOG_DIR;
                break;
        }

        String[] fileNames = FileUtils2.splitFileName(fileName);
        // 日志文件按用户ID分目录并保留原文件名，其他文件以内容MD5命名
        if (category == 7) {
            // For example, in a test build with user id "42" and fileNames {"app", "log"}, the key
            // is "dev/globallog/42/app.log". An empty or missing part is left out together with
            // its dot.
            uploadKey = ENV_PREFIX + "/" + targetDir + "/" + UserInfoManager.getInstance().getUserId() + "/" +
                    (fileNames != null && fileNames.length > 0 && !TextUtils.isEmpty(fileNames[0]) ? fileNames[0] : "") +
                    (fileNames != null && fileNames.length > 1 && !TextUtils.isEmpty(fileNames[1]) ? ("." + fileNames[1]) : "");
        } else {
            uploadKey = buildKey(targetDir, fileNames);
        }
        // The key also becomes the token request's query, so the server issues a token for exactly
        // the key the upload will later use.
        return ApiUrls.QINIU_TOKEN_URL + "?key=" + uploadKey;
    }

    /**
     * Requires fileNames to have at least two entries. For category 3 in production with
     * fileNames[1] = "jpg", the key is "prod/post/<md5 of file contents>.jpg", so identical
     * content always gives the same key.
     */
    private String buildKey(String targetDir, String[] fileNames) {
        return ENV_PREFIX + "/" + targetDir + "/" + computeFileMd5(fileName) + (TextUtils.isEmpty(fileNames[1]) ? "" : ("." + fileNames[1]));
    }

    /**
     * Loads the whole file into memory before hashing. A null digest becomes an empty string,
     * which leaves the key with no name before the extension.
     */
    private String computeFileMd5(String filePath) {
        byte[] fileBytes = IoUtils.readBytes(filePath);
        String digest = new Md5KeyGenerator().hash(fileBytes);
        return digest == null ? "" : digest;
    }

    private void uploadFromPath(String fileName) {
        uploadFile(new File(fileName));
    }

    private void uploadFile(File file) {
        Uri fileUri = Uri.fromFile(file);
        putToQiniu(fileUri);
    }

    private void putToQiniu(Uri fileUri) {
        // A put that starts while another is running is silently ignored, and no listener callback
        // fires for it.
        if (!uploading) {
            uploading = true;
            String key = uploadKey;
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<String, String>();
            Context context = AppContext.getContext();
            IO.putFile(context, AUTHORIZER, key, fileUri, extra, new CallBack() {
                @Override
                public void onProcess(long current, long total) {

                    // The multiplication is done in long, so large byte counts cannot overflow
                    // int: 512 of 2048 bytes gives 25.
                    int percent = (int) (100L * current / total);
                    if (listener != null)
                        listener.onProgress(percent);
                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    uploading = false;
                    String key = ret.getKey();
                    // The returned key is appended to the CDN base, for example BASE_URL +
                    // "prod/post/abc.jpg".
                    String redirectUrl = BASE_URL + key;
                    if (listener != null) {
                        if (TextUtils.isEmpty(sectionId)) {
                            listener.onSucceed(redirectUrl);
                        } else {
                            listener.onSucceed(redirectUrl, sectionId);
                        }
                        // The listener is cleared after its one terminal callback, so a stray
                        // later callback cannot report the upload twice.
                        listener = null;
                    }
                }

                @Override
                public void onFailure(CallRet ret) {
                    uploading = false;
                    if (listener != null) {
                        listener.onFailed();
                        listener = null;
                    }
                }
            });
        }
    }
}
