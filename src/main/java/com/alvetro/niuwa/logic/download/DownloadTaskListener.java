package com.alvetro.niuwa.logic.download;

/**
 * 下载任务生命周期监听
 *
 */
public interface DownloadTaskListener {

	/**
	 * 下载开始时触发
	 *
	 * @param task
	 *            下载任务
	 */
	public void onStart(DownloadTask task);

	/**
	 * 下载取消时触发
	 *
	 * @param task
	 *            下载任务
	 */
	public void onCancel(DownloadTask task);

	/**
	 * 下载完成时触发
	 *
	 * @param task
	 *            下载任务
	 */
	public void onComplete(DownloadTask task);

	/**
	 * 下载错误时触发
	 *
	 * @param task
	 *            下载任务
	 * @param t
	 *            引起下载错误的异常
	 */
	public void onError(DownloadTask task, Throwable t);

}
