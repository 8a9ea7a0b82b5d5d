/*
 * Caches the outcome of one asynchronous load and shares it with listeners. setUp stores the
 * application and parameters and starts the load; subclasses implement begin and later call
 * onResult or onError, which store the outcome, notify the queued listeners and drop them. State
 * is derived from which fields are set plus isExpired, and addListener uses it to queue a
 * listener, reply at once, or restart an expired load.
 */
package com.alvetro.niuwa.module.story.data.live;

import com.alvetro.niuwa.MyApplication;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

public abstract class LiveDataOperation<T> {
    private static final String TAG = LiveDataOperation.class.getSimpleName();
    private Set<LiveDataListener<LiveDataOperation<T>, T>> mListeners = new HashSet<>();
    private MyApplication mApplication;

    private T mResult;
    private Exception mError;
    private LiveDataParameters mParams;
    protected DateTime mStarted;

    public State getState() {
        final State state;
        // No state field exists; each branch tests which fields are null. EXPIRED is tested before
        // SUCCESS and FAILED, and any combination that no branch matches throws.
        if (mParams == null && mResult == null && mError == null) {
            state = State.NOT_STARTED;
        } else if (mParams != null && mResult == null && mError == null) {
            state = State.LOADING;
        } else if ((mParams != null && isExpired()) && (mResult != null || mError != null)) {
            state = State.EXPIRED;
        } else if (mParams != null && mResult != null && mError == null) {
            state = State.SUCCESS;
        } else if (mParams != null && mResult == null && mError != null){
            state = State.FAILED;
        } else {
            throw new RuntimeException(this + " is in an inconsistent state. mParams: " + mParams + " mResult: " + mResult + " mError: " + mError + " expired: " + isExpired());
        }
        return state;
    }

    private void start() {
        if (mParams == null) {
            throw new RuntimeException(this + " called start() before setUp().");
        }
        // Clearing both outcomes puts getState back to LOADING before begin runs, so restarting
        // from EXPIRED queues listeners instead of replaying the stale value.
        mStarted = new DateTime();
        mResult = null;
        mError = null;
        begin();
    }

    protected boolean isExpired() {
        // A result expires six hours after its load started, e.g. a load started at 9:00 is
        // expired after 15:00. Any stored error counts as expired, so the next addListener
        // retries.
        if (mResult != null) {
            return mStarted != null && mStarted.isBefore(new DateTime().minusHours(6));
        } else return mError != null;
    }

    protected final void onResult(T result) {
        mResult = result;
        for (LiveDataListener<LiveDataOperation<T>, T> listener : mListeners) {
            listener.onLiveDataReady(this, result);
        }
        // Each listener hears about a load once; later listeners are answered from the stored
        // outcome by addListener.
        mListeners.clear();
    }

    protected final void onError(Exception error) {
        mError = error;
        for (LiveDataListener<LiveDataOperation<T>, T> listener : mListeners) {
            listener.onLiveDataFailed(this, mError);
        }
        mListeners.clear();
    }

    protected abstract void begin();

    public final void addListener(LiveDataListener<LiveDataOperation<T>, T> listener) {
        switch (getState()) {
            case NOT_STARTED:
                throw new RuntimeException("Tried to add listener before operation started. Have you called setUp()?");
            case LOADING:
                mListeners.add(listener);
                break;
            case SUCCESS:
                listener.onLiveDataReady(this, mResult);
                break;
            case FAILED:
                listener.onLiveDataFailed(this, mError);
                break;
            case EXPIRED:
                mListeners.add(listener);
                // The listener is queued before start because begin may call onResult
                // synchronously and would otherwise notify no one.
                start();
                break;
        }
    }

    public final void removeListener(LiveDataListener<LiveDataOperation<T>, T> listener) {
        mListeners.remove(listener);
    }

    public LiveDataParameters getParams() {
        return mParams;
    }

    public T getResult() {
        return mResult;
    }

    public void setUp(MyApplication application, LiveDataParameters params) {
        if (getState() == State.NOT_STARTED) {
            mApplication = application;
            mParams = params;
            start();
        } else {
            throw new RuntimeException(this + " setUp called when in state " + getState());
        }
    }

    protected MyApplication getApplication() {
        return mApplication;
    }

    public enum State {
        NOT_STARTED,
        LOADING,
        SUCCESS,
        FAILED,
        EXPIRED
    }
}
