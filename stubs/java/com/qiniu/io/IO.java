/*
 * Small replacement for the Qiniu 6.x SDK's IO.putFile: uploads one file as a multipart form
 * (token, key, extra params, file) to the upload host and reports progress and the result on the
 * main thread. The upload host is the project's server setting, the system property
 * "niuwa.server" (see ApiUrls.SERVER_PROPERTY), or Qiniu's upload host when it is unset. The
 * answer is JSON; its "key" is the stored key.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class IO {

    private static final String DEFAULT_UP_HOST = "http://up.qiniu.com";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static String upHost() {
        String host = System.getProperty("niuwa.server");
        return host == null || host.isEmpty() ? DEFAULT_UP_HOST : host;
    }

    public static void putFile(Context context, final Authorizer auth, final String key, final Uri uri,
                               final PutExtra extra, final CallBack callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The context is unused here, and the uri's path is opened as a plain file. A
                // content uri therefore names no readable file, and the upload ends in onFailure
                // rather than being read through a content resolver.
                upload(auth, key, new File(uri.getPath()), extra, callback);
            }
        });
    }

    private static void upload(Authorizer auth, String key, final File file, PutExtra extra, final CallBack callback) {
        final long total = file.length();
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buffer = new Buffer();
                    long written = 0;
                    long read;
                    while ((read = source.read(buffer, 8192)) != -1) {
                        sink.write(buffer, read);
                        written += read;
                        final long current = written;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProcess(current, total);
                            }
                        });
                    }
                }
            }
        };
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (auth.getUploadToken() != null) {
            form.addFormDataPart("token", auth.getUploadToken());
        }
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        if (extra != null && extra.params != null) {
            for (Map.Entry<String, String> param : extra.params.entrySet()) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        form.addFormDataPart("file", file.getName(), fileBody);
        Request request = new Request.Builder().url(upHost() + "/").post(form.build()).build();
        int code = 0;
        String body = null;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            code = response.code();
            body = response.body() != null ? response.body().string() : null;
            if (response.isSuccessful()) {
                String storedKey = new JSONObject(body).optString("key", key);
                final UploadCallRet ret = new UploadCallRet(code, body, storedKey);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(ret);
                    }
                });
                return;
            }
        } catch (Exception e) {
            body = String.valueOf(e.getMessage());
        }
        final CallRet failure = new CallRet(code, body);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(failure);
            }
        });
    }
}
