/*
 * Collects a learner's interaction and speaking results for one course unit and uploads them as
 * JSON. The constructor takes its CourseProgressTemplate from UserInfoManager and writes the
 * course and sub-task ids onto it. addRecord and setBid then fill it in before upload is called.
 * upload runs the request on the io scheduler, adds the subscription to the caller's
 * CompositeSubscription, and reports to ReportCallback on the main thread. The LoadingDialog is
 * only created and held here; it is never shown.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.content.Context;

import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.dialog.LoadingDialog;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CourseProgressUploader
{
  public static final String TAG = CourseProgressUploader.class.getSimpleName();
  private Context context;
  private LoadingDialog loadingDialog;
  /**
   * This default template is replaced in the constructor by setProgress.
   */
  private CourseProgressTemplate progress = new CourseProgressTemplate();
  private ReportCallback reportCallback;
  private CompositeSubscription subscriptions;

  public CourseProgressUploader(Context context, String courseID, String subCourseID, CompositeSubscription subscriptions)
  {
    this.context = context;
    // Must come before setCourseId and setSubTaskId, which write into whatever progress currently
    // points to; in the other order the ids would go into the default template that is then
    // replaced.
    setProgress(UserInfoManager.getInstance().getCourseProgressTemplate());
    setCourseId(courseID);
    setSubTaskId(subCourseID);
    this.subscriptions = subscriptions;
  }

  private RequestBody buildRequestBody(CourseProgressTemplate data)
  {
    return JsonRequestBodies.toJsonBody(JsonHelper.toJson(data));
  }

  private void addInteractionRecord(String widgetId, String score)
  {
    CourseProgressTemplate.InteractionModel interactionModel = new CourseProgressTemplate.InteractionModel();
    interactionModel._id = widgetId;
    interactionModel.score = score;
    // Appends without checking for duplicates, so recording the same widget id twice gives two
    // entries.
    this.progress.interaction.add(interactionModel);
  }

  private void addSpeakRecord(String id, String url, String score)
  {
    CourseProgressTemplate.SpeakModel speakModel = new CourseProgressTemplate.SpeakModel();
    speakModel._id = id;
    speakModel.url = url;
    speakModel.score = score;
    this.progress.speakurl.add(speakModel);
  }

  public CourseProgressTemplate getProgress()
  {
    return this.progress;
  }

  public void setProgress(CourseProgressTemplate courseProgressTemplate)
  {
    this.progress = courseProgressTemplate;
  }

  public void upload()
  {
    // If the template lacks either id, or no CompositeSubscription was given, nothing is sent and
    // neither callback fires.
    if (this.progress.hasCourseIDAndSubID() && this.subscriptions != null)
    {
      // The body is serialized now, so records added after this call are not part of this request.
      // Adding the subscription to the caller's CompositeSubscription lets the caller cancel it by
      // unsubscribing that group.
      this.subscriptions.add(ApiClient.getInstance().apiService().postUnitProgress(buildRequestBody(this.progress)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber()
      {
        // This is a helper on the anonymous subscriber, not a Subscriber callback; it is reached
        // only through onNext.
        public void onUnitData(UnitDataTemplate unitDataTemplate)
        {
          if (CourseProgressUploader.this.reportCallback != null)
            CourseProgressUploader.this.reportCallback.reportSuccess(unitDataTemplate);
        }

        @Override
        public void onCompleted()
        {
        }

        @Override
        public void onError(Throwable e)
        {
          // reportFail carries no error detail; the throwable stops here.
          if (CourseProgressUploader.this.reportCallback != null)
            CourseProgressUploader.this.reportCallback.reportFail();
        }

        @Override
        public void onNext(Object o)
        {
          // The Subscriber is raw, so each emitted item arrives as Object and is cast to
          // UnitDataTemplate here.
          onUnitData((UnitDataTemplate)o);
        }
      }));
    }
  }

  public LoadingDialog getLoadingDialog()
  {
    // Created on first request and then reused for the life of the uploader.
    if (this.loadingDialog == null)
      this.loadingDialog = new LoadingDialog(this.context);
    return this.loadingDialog;
  }

  public void setBid(String bid)
  {
    this.progress.bid = bid;
  }

  public void setCourseId(String courseId)
  {
    this.progress.courseid = courseId;
  }

  public void setReportCallback(ReportCallback callback)
  {
    this.reportCallback = callback;
  }

  public void setSubTaskId(String subTaskID)
  {
    this.progress.subtaskid = subTaskID;
  }

  // "drag" and "tap" are stored as interactions, "speak" as a speak record
  public void addRecord(String type, String id, String url, String score)
  {
    // "drag" and "tap" ignore url; any other type is dropped silently, and a null type throws a
    // NullPointerException from equals.
    if (!type.equals("drag") && !type.equals("tap"))
    {
      if (type.equals("speak"))
        addSpeakRecord(id, url, score);
    }
    else
    {
      addInteractionRecord(id, score);
    }
  }

  public static abstract interface ReportCallback
  {
    public abstract void reportFail();

    public abstract void reportSuccess(UnitDataTemplate unitDataTemplate);
  }
}
