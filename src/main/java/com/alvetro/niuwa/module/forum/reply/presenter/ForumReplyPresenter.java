/*
 * Drives the reply and new-post screen: it records a voice clip, plays it back, and submits text
 * with an optional picture and clip, reporting each stage to a ForumReplyView. A submission is a
 * chain of callbacks: replyWithContent or sendPost uploads the picture if given, uploadAudioRecord
 * or uploadAudioRecordPost uploads the clip if a finished recording exists, and requestReplyForum
 * or requestPostForum sends the JSON request, with replySub or postSub reporting the result. The
 * recording settings, the recordDone flag and the localPath field are shared across these steps. A
 * recording must be stopped before submitting for its clip to be sent.
 */
package com.alvetro.niuwa.module.forum.reply.presenter;

import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.BitmapUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.ForumCreatorTemplate;
import com.alvetro.niuwa.logic.network.json.ForumNewlyCreateTemplate;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.recorder.audio.AudioRecorder;
import com.alvetro.niuwa.recorder.audio.DefaultAudioRecordConfig;
import com.alvetro.niuwa.recorder.audio.RecordListener;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ForumReplyPresenter {
    private static final String TAG = ForumReplyPresenter.class.getSimpleName();
    /**
     * Checked for null before every use, so results that arrive with no view are dropped.
     */
    private ForumReplyView mForumReplyView;
    /**
     * Replaced by a new object, with a new output file name, at construction and at each recording
     * start; holds the start time (-1 when not recording) and the measured length.
     */
    private DefaultAudioRecordConfig mDefaultRecorderConfig;
    private AudioRecorder audioRecorder;
    /**
     * True only after stopping an active recording, until the next start or cancel; the upload
     * steps read it to decide whether to send a clip.
     */
    private boolean recordDone = false;

    private SimpleMediaPlayer simpleMediaPlayer;
    /**
     * Player callbacks are passed on to the view; the error code is ignored.
     */
    private SimpleMediaPlayer.OnPreparedListener preparedListener = new SimpleMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (null != mForumReplyView) {
                mForumReplyView.onAudioPlayStart();
            }
        }
    };

    private SimpleMediaPlayer.OnCompleteListener completeListener = new SimpleMediaPlayer.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (null != mForumReplyView) {
                mForumReplyView.onAudioPlayComplete();
            }
        }
    };
    private SimpleMediaPlayer.OnErrorListener errorListener = new SimpleMediaPlayer.OnErrorListener() {
        @Override
        public void onError(int i) {
            if (null != mForumReplyView) {
                mForumReplyView.onAudioPlayError();
            }
        }
    };

    /**
     * listener is declared below, but Java runs all field initializers before the constructor
     * body, so it is already set when handed to the recorder.
     */
    public ForumReplyPresenter(ForumReplyView view) {
        this.mForumReplyView = view;
        configRecordSetting();
        simpleMediaPlayer = new SimpleMediaPlayer();
        audioRecorder = new AudioRecorder();
        audioRecorder.setRecordListener(listener);
        simpleMediaPlayer.setMediaPlayerListener(preparedListener, completeListener, errorListener);
    }

    /**
     * Recorder start shows progress and stop hides it; an error also hides progress, puts the view
     * in the cancelled state and shows a failure message.
     */
    private RecordListener listener = new RecordListener() {
        @Override
        public void onRecordStart() {
            if (null != mForumReplyView) {
                mForumReplyView.showProgress();
            }
        }

        @Override
        public void onRecordStop() {
            if (null != mForumReplyView) {
                mForumReplyView.dismissProgress();
            }
        }

        @Override
        public void onRecordError() {
            if (null != mForumReplyView) {
                mForumReplyView.dismissProgress();
                mForumReplyView.onAudioRecordCancel();
            }
            SystemMsgService.showResource(R.string.record_failed);
        }
    };

    public void onClickAudioRecord() {
        if (null != mForumReplyView) {
            mForumReplyView.onShowAudioRecordView();
        }
    }

    /**
     * Milliseconds since the current recording began, or 0 when the start time is -1. Example:
     * started at 10,000 ms and read at 13,500 ms gives 3,500.
     */
    public long getCurrentAudioLen() {
        long currentLen = 0;
        if (null != mDefaultRecorderConfig) {
            long ts = mDefaultRecorderConfig.getStartTime();
            if (ts != -1) {
                currentLen = System.currentTimeMillis() - ts;
            }
        }

        return currentLen;
    }

    /**
     * Returns the length stored by stopRecord, which is elapsed milliseconds.
     */
    public long getAudioRecordLen() {
        return mDefaultRecorderConfig.getRecordSecs();
    }

    public boolean isAudioRecording() {
        return null != audioRecorder && audioRecorder.isRecording();
    }

    /**
     * If starting throws, the recorder is stopped, the error is logged and the view is not told
     * that recording began.
     */
    public void startAudioRecord() {
        try {
            startRecord();
            if (null != mForumReplyView) {
                mForumReplyView.onAudioRecordStart();
            }
        } catch (Exception e) {
            if (null != audioRecorder) {
                audioRecorder.stop();
            }
            CrashReporter.logException(e);
        }
    }

    /**
     * The view is notified before stopping, so it updates even when no recording was active and
     * stopRecord measures nothing.
     */
    public void stopAudioRecord() {
        if (null != mForumReplyView) {
            mForumReplyView.onAudioRecordEnd();
        }
        stopRecord();
    }

    /**
     * Plays the file the current settings point at; the view is told before the player starts, and
     * onAudioPlayStart follows once the player is prepared.
     */
    public void playAudioRecord() {
        if (null != mDefaultRecorderConfig) {
            String localPath = mDefaultRecorderConfig.getMp3File().getAbsolutePath();
            if (!TextUtils.isEmpty(localPath)) {
                if (null != mForumReplyView) {
                    mForumReplyView.onAudioRecordPlayStart();
                }

                simpleMediaPlayer.start(localPath);
            }
        }
    }

    public void stopPlayAudioRecord() {
        if (null != mForumReplyView) {
            mForumReplyView.onAudioRecordPlayStop();
        }

        simpleMediaPlayer.stop();
    }

    /**
     * Unlike stopPlayAudioRecord, stops playback without notifying the view.
     */
    public void cancelAudioRecordPlay() {
        simpleMediaPlayer.stop();
    }

    /**
     * Only asks the view for a confirmation dialog when a finished recording exists; nothing is
     * deleted here.
     */
    public void deleteCurrentAudioRecord() {
        if (recordDone) {
            if (null != mForumReplyView) {
                mForumReplyView.onShowDeleteAudioDialog();
            }
        }
    }

    /**
     * An empty refId marks a reply to the original poster in the analytics event. With a picture,
     * it is uploaded first and the chain continues only from the one-argument success callback;
     * the two-argument one does nothing. Without a picture, the chain goes straight to the audio
     * step with null image fields.
     */
    public void replyWithContent(final String rootId, final String refId, final String textContent, final String localImagePath) {
        final Map<String, String> params = new HashMap<>();
        params.put("tWhom", TextUtils.isEmpty(refId) ? "Poster" : "Others");
        params.put("Author", UserInfoManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(localImagePath)) {
            params.put("wImage", "true");
            MobclickAgent.onEvent(AppContext.getContext(), "Reply", params);
            final QiniuUploader qiniuUploader = new QiniuUploader();
            qiniuUploader.upload(3, localImagePath, new QiniuUploader.UploadListener() {
                @Override
                public void onSucceed(String url) {
                    uploadAudioRecord(rootId, refId, textContent, localImagePath, url);
                }

                @Override
                public void onSucceed(String key, String url) {

                }

                @Override
                public void onFailed() {
                    // A failed picture upload ends the chain: a message shows, progress is hidden
                    // and no reply request is sent.
                    SystemMsgService.show("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
                    if (null != mForumReplyView) {
                        mForumReplyView.dismissProgress();
                    }
                }

                @Override
                public void onProgress(int percent) {
                }
            });
        } else {
            params.put("wImage", "false");
            MobclickAgent.onEvent(AppContext.getContext(), "Reply", params);
            uploadAudioRecord(rootId, refId, textContent, null, null);
        }
    }

    public void onDestroy() {
        // Frees the recorder and player, so this belongs at screen teardown.
        audioRecorder.release();
        simpleMediaPlayer.onDestroy();
    }

    public boolean isAudioRecordPlaying() {
        return simpleMediaPlayer.isPlaying();
    }

    public boolean isRecordDone() {
        return recordDone;
    }

    /**
     * Clearing recordDone makes the next submission skip the clip, and resetting the start time
     * makes getCurrentAudioLen read 0.
     */
    public void cancelAudioRecord() {
        if (null != mForumReplyView) {
            mForumReplyView.onAudioRecordCancel();
        }
        recordDone = false;
        audioRecorder.stop();
        resetRecordTS();
    }

    /**
     * Same flow as replyWithContent, for a new thread on board boid with tags. The image path is
     * kept in localPath so postSub can delete the file after a successful post. Without a picture,
     * empty strings rather than null go in as image path and URL.
     */
    public void sendPost(final String title, final String content, final String localImagePath, final int boid, final ArrayList<ForumCreatorTemplate.TagPart> tags) {
        localPath = localImagePath;
        final Map<String, String> params = new HashMap<>();
        params.put("Author", UserInfoManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(localImagePath)) {
            params.put("wImage", "true");
            MobclickAgent.onEvent(AppContext.getContext(), "Post", params);
            final QiniuUploader qiniuUploader = new QiniuUploader();
            qiniuUploader.upload(3, localImagePath, new QiniuUploader.UploadListener() {
                @Override
                public void onSucceed(String url) {
                    uploadAudioRecordPost(title, content, boid, localImagePath, url, tags);
                }

                @Override
                public void onFailed() {
                    // A failed picture upload ends the chain and reports the post as failed.
                    SystemMsgService.show("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25");
                    if (null != mForumReplyView) {
                        mForumReplyView.onReplyFailed();
                    }
                }

                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onSucceed(String key, String url) {

                }
            });
        } else {
            params.put("wImage", "false");
            MobclickAgent.onEvent(AppContext.getContext(), "Post", params);
            uploadAudioRecordPost(title, content, boid, "", "", tags);
        }
    }

    /**
     * Sends the clip first only when a recording is finished and its file path is non-empty;
     * otherwise posts at once with a null audio URL and duration 0. The first two entries of the
     * image-size array go out as tx and ty.
     */
    private void uploadAudioRecordPost(String title, String content, int boid, String localImagePath, String imageUrl, ArrayList<ForumCreatorTemplate.TagPart> tags) {
        if (isRecordDone()) {
            String localPath = mDefaultRecorderConfig.getMp3File().getAbsolutePath();
            if (!TextUtils.isEmpty(localPath)) {
                uploadAudioRecordPost(title, content, boid, localPath, localImagePath, imageUrl, tags);
            } else {
                int[] txyz = BitmapUtils.getImageSize(localImagePath);
                requestPostForum(title, content, imageUrl, null, boid, txyz[0], txyz[1], 0, tags);
            }

        } else {
            int[] txyz = BitmapUtils.getImageSize(localImagePath);
            requestPostForum(title, content, imageUrl, null, boid, txyz[0], txyz[1], 0, tags);
        }
    }

    /**
     * Builds the post template, serialises it with JsonHelper and wraps the text as a JSON request
     * body.
     */
    private RequestBody generatePostBody(String title, String content, String thmb, String aURL, int bId, int tx, int ty, int dur, ArrayList<ForumCreatorTemplate.TagPart> tags) {
        ForumCreatorTemplate template = ForumCreatorTemplate.generatePost(title, content, thmb, aURL, bId, tx, ty, dur, tags);
        String body = JsonHelper.toJson(template);
        RequestBody responseBody = JsonRequestBodies.toJsonBody(body);

        return responseBody;
    }

    /**
     * Nothing is sent when the view is null. The subscription joins the view's
     * CompositeSubscription so the screen can cancel it; the request runs on the io scheduler and
     * results arrive on the main thread, where view calls are allowed.
     */
    private void requestPostForum(String title, String content, String thmb, String aURL, int bId, int tx, int ty, int dur, ArrayList<ForumCreatorTemplate.TagPart> tags) {
        if (null != mForumReplyView) {
            mForumReplyView.getSubscriptions()
                    .add(ApiClient.getInstance().apiService().postForum(generatePostBody(title, content, thmb, aURL, bId, tx, ty, dur, tags))
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(postSub()));
        }
    }

    /**
     * onNext casts the response to ForumNewlyCreateTemplate, so the API call must emit that type.
     * On success the view is told first, then the picture file at localPath and the recorded clip
     * file are deleted.
     */
    private Subscriber postSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (null != mForumReplyView) {
                    mForumReplyView.onReplyFailed();
                }
            }

            @Override
            public void onNext(Object response) {
                handlePostSuccess((ForumNewlyCreateTemplate) response);
            }

            public void handlePostSuccess(ForumNewlyCreateTemplate response) {
                if (null != mForumReplyView) {
                    mForumReplyView.onReplySuccess(response);
                }
                FileUtils2.deleteFile(localPath);
                if (mDefaultRecorderConfig != null && mDefaultRecorderConfig.getMp3File() != null) {
                    final String rootLocalPath = mDefaultRecorderConfig.getMp3File().getAbsolutePath();
                    FileUtils2.deleteFile(rootLocalPath);
                }
            }
        };
    }

    /**
     * Set only by sendPost and read only by postSub; the locals and parameters named localPath in
     * other methods hide it.
     */
    private String localPath;

    /**
     * Reply counterpart of generatePostBody, with root and referenced ids in place of title, board
     * and tags.
     */
    private RequestBody generateReplyBody(String rootId, String refId, String content, String thmb, String aURL, int tx, int ty, int dur) {
        ForumCreatorTemplate template = ForumCreatorTemplate.generateReply(rootId, refId, content, thmb, aURL, tx, ty, dur);
        String body = JsonHelper.toJson(template);
        RequestBody responseBody = JsonRequestBodies.toJsonBody(body);

        return responseBody;
    }

    private void requestReplyForum(String rootId, String refId, String content, String thmb, String aURL, int tx, int ty, int dur) {
        if (null != mForumReplyView) {
            mForumReplyView.getSubscriptions()
                    .add(ApiClient.getInstance().apiService().replyForum(generateReplyBody(rootId, refId, content, thmb, aURL, tx, ty, dur))
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(replySub()));
        }
    }

    /**
     * Chosen by argument count: seven arguments, with the audio file path fourth. Uploads the
     * clip, passing 5 where picture uploads pass 3, then posts with its URL and duration.
     */
    private void uploadAudioRecordPost(final String title, final String content, final int boid, final String localPath, final String localImagePath, final String imageUrl, final ArrayList<ForumCreatorTemplate.TagPart> tags) {
        final QiniuUploader qiniuUploader = new QiniuUploader();
        qiniuUploader.upload(5, localPath, new QiniuUploader.UploadListener() {
            @Override
            public void onSucceed(String url) {
                int[] txyz = BitmapUtils.getImageSize(localImagePath);
                // The stored length is milliseconds; integer division gives whole seconds, so
                // 4,700 ms becomes 4.
                int dur = (int) (mDefaultRecorderConfig.getRecordSecs() / 1000);
                requestPostForum(title,
                        content,
                        imageUrl,
                        url,
                        boid,
                        txyz[0],
                        txyz[1],
                        dur,
                        tags);
            }

            @Override
            public void onSucceed(String key, String url) {

            }

            @Override
            public void onFailed() {
                // A failed clip upload ends the chain and reports the post as failed.
                SystemMsgService.show("\u5f55\u97f3\u4e0a\u4f20\u5931\u8d25");
                if (null != mForumReplyView) {
                    mForumReplyView.onReplyFailed();
                }
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    /**
     * Reply counterpart of uploadAudioRecordPost: uploads the clip first when a finished recording
     * has a non-empty path, otherwise replies at once with a null audio URL and duration 0.
     */
    private void uploadAudioRecord(final String rootId, final String refId, final String textContent, final String localImagePath, final String imageUrl) {
        if (isRecordDone()) {
            String localPath = mDefaultRecorderConfig.getMp3File().getAbsolutePath();
            if (!TextUtils.isEmpty(localPath)) {
                uploadAudioRecord(rootId, refId, localPath, textContent, localImagePath, imageUrl);
            } else {
                int[] txyz = BitmapUtils.getImageSize(localImagePath);
                requestReplyForum(rootId, refId, textContent, imageUrl, null, txyz[0], txyz[1], 0);
            }

        } else {
            int[] txyz = BitmapUtils.getImageSize(localImagePath);
            requestReplyForum(rootId, refId, textContent, imageUrl, null, txyz[0], txyz[1], 0);
        }
    }

    /**
     * The audio path comes third here, before the text, unlike the five-argument overload that
     * calls it; swapping them would upload the wrong value.
     */
    private void uploadAudioRecord(final String rootId, final String refId, final String localPath, final String textContent, final String localImagePath, final String imageUrl) {
        final QiniuUploader qiniuUploader = new QiniuUploader();
        qiniuUploader.upload(5, localPath, new QiniuUploader.UploadListener() {
            @Override
            public void onSucceed(String url) {
                int[] txyz = BitmapUtils.getImageSize(localImagePath);
                // Same millisecond-to-seconds division as for posts.
                int dur = (int) (mDefaultRecorderConfig.getRecordSecs() / 1000);
                requestReplyForum(rootId,
                        refId,
                        textContent,
                        imageUrl,
                        url,
                        txyz[0],
                        txyz[1],
                        dur);
            }

            @Override
            public void onSucceed(String key, String url) {

            }

            @Override
            public void onFailed() {
                // A failed clip upload ends the chain; the reply is reported as failed and no
                // request is sent.
                SystemMsgService.show("\u5f55\u97f3\u4e0a\u4f20\u5931\u8d25");
                if (null != mForumReplyView) {
                    mForumReplyView.onReplyFailed();
                }
            }

            @Override
            public void onProgress(int percent) {
            }
        });

    }

    /**
     * Unlike postSub, success leaves the picture and clip files in place.
     */
    private Subscriber replySub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (null != mForumReplyView) {
                    mForumReplyView.onReplyFailed();
                }
            }

            @Override
            public void onNext(Object response) {
                handleReplySuccess((ForumNewlyCreateTemplate) response);
            }

            public void handleReplySuccess(ForumNewlyCreateTemplate response) {
                if (null != mForumReplyView) {
                    mForumReplyView.onReplySuccess(response);
                }
            }
        };
    }

    /**
     * Names the output after the user id plus the current milliseconds, so user u7 at 123456 ms
     * gives u7_123456 and each recording gets a new name unless two start in the same millisecond.
     */
    private void configRecordSetting() {
        final String userId = UserInfoManager.getInstance().getUserId();
        String timeRelationFileName = "_" + System.currentTimeMillis();
        mDefaultRecorderConfig = new DefaultAudioRecordConfig(userId + timeRelationFileName);
    }

    /**
     * Clears recordDone, creates new settings and hands them to the recorder before starting; the
     * start time is recorded only after start returns, so a throwing start skips setStartTime.
     */
    private void startRecord() throws Exception {
        recordDone = false;
        configRecordSetting();
        audioRecorder.setConfig(mDefaultRecorderConfig);
        audioRecorder.start();
        long ts = System.currentTimeMillis();
        mDefaultRecorderConfig.setStartTime(ts);
    }

    /**
     * Only an active recording is marked done and measured: stop time minus start time in
     * milliseconds, so 2,000 to 6,700 gives 4,700. The start time is reset either way.
     */
    private void stopRecord() {
        if (null != audioRecorder && audioRecorder.isRecording()) {
            recordDone = true;
            audioRecorder.stop();
            long ts = mDefaultRecorderConfig.getStartTime();
            if (ts != -1) {
                long endTS = System.currentTimeMillis();
                long len = (endTS - ts);
                mDefaultRecorderConfig.setRecordSecs(len);
            }

        }
        resetRecordTS();
    }

    private void resetRecordTS() {
        // -1 is the not-recording marker checked by getCurrentAudioLen and stopRecord.
        mDefaultRecorderConfig.setStartTime(-1);
    }
}
