package com.alvetro.niuwa.logic.image;

/**
 * The app's background task type: runs doInBackground off the main thread and delivers the
 * result to onPostExecute on the main thread, as android.os.AsyncTask does.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
