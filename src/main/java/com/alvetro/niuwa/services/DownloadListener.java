/*
 * Callback contract a download task uses to report its start, progress, completion, and errors
 * with a numeric code.
 */
package com.alvetro.niuwa.services;

public interface DownloadListener {
	public void onProgress(final DownloadTask task);

	public void onError(final DownloadTask task, final Throwable error,
						final int errorCode);

	public void onStart(final DownloadTask task);

	public void onComplete(final DownloadTask task);
}
