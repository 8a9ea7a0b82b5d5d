/*
 * onCreate reads the extras, wires the back and skip buttons, sets up the web view, and then
 * requestWrite fetches the write resource and loads its target page. The page answers through the
 * BridgeCallback methods. dealWriteResult and doSkipCourse both end in reportWriting, whose
 * success posts a UnitEvent on RxBus and leaves the screen. mReporting stops a second report while
 * one is in flight and is cleared only on failure. All requests go into the base activity's
 * getSubscriptions.
 */
package com.alvetro.niuwa.module.write;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.WriteResult;
import com.alvetro.niuwa.logic.network.json.WriteTemplete;
import com.alvetro.niuwa.module.webview.base.CrossBaseActivity;
import com.alvetro.niuwa.module.write.fragment.SkipCallback;
import com.alvetro.niuwa.module.write.fragment.SkipDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Writing sub course: the write resource ("rid" extra) names the page where the child writes.
 * When the page finishes the task (finishWritingTask on the JS bridge), its screenshots are
 * reported as the progress of the sub course ("COURSE_ID" extra, "sub" task) and the screen
 * closes. The skip button asks first, then reports the task without screenshots.
 */
public class WriteActivity extends CrossBaseActivity implements SkipCallback, View.OnClickListener {

    /**
     * Write resource id from the extras; it keys the fetch and stands in as the screenshot id
     * while mWriteId is empty.
     */
    private String mRid;
    private String mCourseId;
    /**
     * Sub task being reported; while it is null, reportWriting does nothing.
     */
    private UnitDataTemplate.SubData mSub;
    /**
     * mWriteId and mPageUrl are set only by a successful requestWrite.
     */
    private String mWriteId;
    private String mPageUrl;
    private View mSkipBtn;
    /**
     * Set when a report starts and cleared only by its failure, so after a success every later
     * report call returns early.
     */
    private boolean mReporting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        Bundle extras = getIntent().getExtras();
        // Without extras, all three fields stay null, and reportWriting then returns early because
        // mSub is null.
        if (extras != null) {
            mRid = extras.getString("rid");
            mCourseId = extras.getString("COURSE_ID");
            mSub = (UnitDataTemplate.SubData) extras.getSerializable("sub");
        }
        findViewById(R.id.back_icon).setOnClickListener(this);
        mSkipBtn = findViewById(R.id.action_skip);
        mSkipBtn.setOnClickListener(this);
        initWebView(findViewById(R.id.container));
        // The fetch starts after initWebView, so loadUrl in onNext finds the web view ready.
        requestWrite();
    }

    private void requestWrite() {
        // The network call runs on the io scheduler and the results arrive on the main thread,
        // where loading the page is allowed.
        getSubscriptions().add(ApiClient.getInstance().apiService().fetchWrite(mRid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WriteTemplete>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SystemMsgService.show(getString(R.string.network_error_tips));
                    }

                    @Override
                    public void onNext(WriteTemplete templete) {
                        // A reply without data or with an empty target is handled like a network
                        // failure: the toast shows and no page loads.
                        if (templete == null || templete.data == null || TextUtils.isEmpty(templete.data.target)) {
                            onError(null);
                            return;
                        }
                        mWriteId = templete.data._id;
                        mPageUrl = templete.data.target;
                        loadUrl(mPageUrl);
                    }
                }));
    }

    /**
     * Sends at most one report at a time. A null list reports the task as skipped.
     */
    private void reportWriting(ArrayList<String> screenshots) {
        if (mReporting || mSub == null) {
            return;
        }
        mReporting = true;
        // Captured before the request so that the bus event names the sub task this report was
        // for.
        final String subTaskId = mSub._id;
        CourseProgressTemplate data = new CourseProgressTemplate();
        data.bid = UserInfoManager.getInstance().getChosenBabyId();
        data.courseid = mCourseId;
        data.subtaskid = subTaskId;
        // A skip sends no screenshot object. A finished task always sends one, because
        // dealWriteResult passes at least an empty list.
        if (screenshots != null) {
            data.screenshot = new CourseProgressTemplate.ScreenShot();
            // Falls back to the resource id when the fetch has not provided the write id.
            data.screenshot._id = TextUtils.isEmpty(mWriteId) ? mRid : mWriteId;
            data.screenshot.url = screenshots;
        }
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .postUnitProgress(JsonRequestBodies.toJsonBody(JsonHelper.toJson(data)))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UnitDataTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag lets the user send the report again.
                        mReporting = false;
                        SystemMsgService.show(getString(R.string.network_error_tips));
                    }

                    @Override
                    public void onNext(UnitDataTemplate unitDataTemplate) {
                        // Hands the updated unit data and the sub task id to RxBus subscribers
                        // before the screen closes.
                        RxBus.getInstance().post(new UnitEvent(4114, unitDataTemplate, subTaskId));
                        pressBack();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                pressBack();
                break;
            case R.id.action_skip:
                // The dialog answers through SkipCallback: doSkipCourse sends the skip report, and
                // proceedCourse does nothing.
                SkipDialogFragment.findOrCreateFragment(getSupportFragmentManager())
                        .setDefaultContent().show(getSupportFragmentManager());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history first and leaves the screen only from its
        // first page.
        if (canGoBack()) {
            goBack();
        } else {
            pressBack();
        }
    }

    @Override
    public void doSkipCourse() {
        reportWriting(null);
    }

    @Override
    public void proceedCourse() {
    }

    @Override
    public void dealWriteResult(String json) {
        WriteResult result = JsonHelper.fromJson(json, WriteResult.class);
        // JSON that does not parse, or that has no screenshots, still reports the task as done,
        // with an empty list.
        reportWriting(result != null && result.screenshots != null ? result.screenshots : new ArrayList<String>());
    }

    /**
     * The page may call this from its bridge thread; true hides the skip button.
     */
    @Override
    public void showRightTopBtn(final boolean hidden) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSkipBtn.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void showRightTopBtn(String hidden) {
        // Boolean.valueOf gives true only for "true" in any letter case; anything else, null
        // included, shows the button.
        showRightTopBtn(Boolean.valueOf(hidden));
    }

    @Override
    public void doShare(String json) {
    }

    @Override
    public void startRecording(String param) {
    }

    @Override
    public void stopRecording() {
    }

    @Override
    public void startRecordingPron(String str) {
    }

    @Override
    public void onSectionCompleted(String json) {
    }

    @Override
    public void onGameCompleted(String json) {
    }

    @Override
    public void goToLesson(String str) {
    }

    @Override
    public void brideGoBack() {
        // Going back from the page behaves exactly like the device back key.
        onBackPressed();
    }

    @Override
    public void onLoadStarted(String url) {
    }

    @Override
    public void onLoadFinished(String url) {
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onRefresh() {
        // Before requestWrite succeeds, mPageUrl is empty and a refresh does nothing.
        if (!TextUtils.isEmpty(mPageUrl)) {
            loadUrl(mPageUrl);
        }
    }

    @Override
    public void onProgressChanged(int progressInPercent) {
    }
}
