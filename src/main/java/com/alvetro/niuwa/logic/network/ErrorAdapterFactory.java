/*
 * Wraps the RxJava call adapter so that every failed Observable from the Retrofit services is
 * routed through one error handler. The handler turns the throwable into a RetrofitException,
 * reads the server error body through ApiClient.parseServerError, posts RxBus events for certain
 * server codes, and picks the message to show. The class-wide fields lastErrorMessage and
 * lastErrorTime hold the last message shown, so a repeat of the same text within five seconds is
 * suppressed. The subscriber still receives the RetrofitException through Observable.error.
 */
package com.alvetro.niuwa.logic.network;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Func1;

public class ErrorAdapterFactory extends CallAdapter.Factory {
    public static final int RETRY_DELAY_MS = 1000;
    public static final int MAX_ERROR_DEDUP_MS = 5 * 1000;

    private final RxJavaCallAdapterFactory rxAdapterFactory = RxJavaCallAdapterFactory.create();

    private ErrorAdapterFactory() {
    }

    public static CallAdapter.Factory create() {
        return new ErrorAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Each service method's return type is first resolved by the standard RxJava factory, and
        // the adapter it returns is kept as wrapped for responseType and adapt.
        return new ErrorAdapter(retrofit, rxAdapterFactory.get(returnType, annotations, retrofit));
    }


    /**
     * Static and shared by every adapter and service, so duplicates are suppressed across all
     * requests, not per call.
     */
    private static String lastErrorMessage = null;
    private static long lastErrorTime = 0;

    /**
     * A call adapter that converts errors to {@link RetrofitException}, which contains additional
     * request information, and shows the server or network error message to the user.
     */
    private static class ErrorAdapter implements CallAdapter {

        private static final String NETWORK_BUSY_MESSAGE = "网络不给力，请稍后再试";

        private final Retrofit retrofit;
        private final CallAdapter wrapped;

        public ErrorAdapter(Retrofit retrofit, CallAdapter<?, ?> wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @Override
        public Object adapt(Call call) {
            return this.adaptWithErrorHandling(call);
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        public <R> Observable<?> adaptWithErrorHandling(Call<R> call) {
            // onErrorResumeNext replaces the failing stream with the one handleError returns, so a
            // subscriber's onError receives the RetrofitException instead of the raw throwable.
            return ((Observable) wrapped.adapt(call)).onErrorResumeNext(new Func1() {
                @Override
                public Object call(Object o) {
                    return handleError((Throwable) o);
                }

                public Observable handleError(Throwable throwable) {
                    RetrofitException retrofitException = toRetrofitException(throwable);
                    ServerErrorEntity serverError = ApiClient.getInstance().parseServerError(retrofitException);

                    String msg = NETWORK_BUSY_MESSAGE;
                    if (serverError != null) {
                        // msg starts as the generic busy message. Codes 103 and 230/285 blank the
                        // server text, so 103 keeps the busy message while 230 and 285 end with an
                        // empty msg. For 143 and any other code, a non-empty server msg replaces
                        // the default.
                        switch (serverError.code) {
                            case 103:
                                serverError.msg = "";
                                RxBus.getInstance().post(new SourceEvent(2457));
                                break;
                            case 143:
                                RxBus.getInstance().post(new SourceEvent(4115));
                                break;
                            // These two cases attach the failing request URL as the event source,
                            // so listeners can tell which call caused the event.
                            case 230:
                                serverError.msg = "";
                                msg = "";
                                SourceEvent evt = new SourceEvent(4132);
                                evt.setSource(retrofitException.getUrl());
                                RxBus.getInstance().post(evt);
                                break;
                            case 285:
                                serverError.msg = "";
                                msg = "";
                                SourceEvent evtDismissed = new SourceEvent(4149);
                                evtDismissed.setSource(retrofitException.getUrl());
                                RxBus.getInstance().post(evtDismissed);
                                break;
                        }

                        if (!TextUtils.isEmpty(serverError.msg)) {
                            msg = serverError.msg;
                        }
                    }

                    // Also runs when serverError is null (network failures, unreadable bodies), so
                    // the busy message is shown in those cases too, subject to the same duplicate
                    // check.
                    if (shouldShowError(msg)) {
                        showErrorMessage(msg);
                    }
                    return Observable.error(toRetrofitException(throwable));
                }

                // The first error is always shown. After that, the same text is hidden if the last
                // shown error was at most 5000 ms ago: a repeat at 4000 ms is hidden, one at 6000
                // ms is shown. Because the time is recorded only when a message is shown,
                // suppressed repeats never extend the window.
                private boolean shouldShowError(String message) {
                    if (lastErrorTime == 0)
                        return true;
                    long nowMillis = System.currentTimeMillis();
                    if (message.equals(lastErrorMessage) &&
                            nowMillis - lastErrorTime <= MAX_ERROR_DEDUP_MS) {
                        return false;
                    }
                    return true;
                }
            });
        }

        private RetrofitException toRetrofitException(Throwable throwable) {
            CrashReporter.logException(throwable);
            RetrofitException retrofitException;
            // HttpException covers non-2xx responses and keeps the URL of the request that was
            // actually sent. IOException covers transport failures, and everything else is treated
            // as unexpected. The throwable is reported to CrashReporter before conversion.
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                Response response = httpException.response();
                retrofitException = RetrofitException.httpError(response.raw().request().url().toString(),
                        response, retrofit);
            } else if (throwable instanceof IOException) {
                retrofitException = RetrofitException.networkError((IOException) throwable);
            } else {
                retrofitException = RetrofitException.unexpectedError(throwable);
            }
            return retrofitException;
        }

        private void showErrorMessage(String msgStr) {
            // Only the generic busy message is tracked as an analytics event. Server-supplied
            // messages are shown but not tracked.
            if (NETWORK_BUSY_MESSAGE.equals(msgStr)) {
                AnalyticsTracker.getInstance().trackEvent("Connection Error Dialog");
            }
            SystemMsgService.show(msgStr);
            lastErrorMessage = msgStr;
            lastErrorTime = System.currentTimeMillis();
        }
    }
}
