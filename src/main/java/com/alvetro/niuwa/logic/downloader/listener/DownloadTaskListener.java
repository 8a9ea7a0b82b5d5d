/*
 * Every callback has an empty body, so a subclass overrides only the ones it needs.
 * DownloadManager calls onFileName before the transfer and then exactly one of the other two.
 */
package com.alvetro.niuwa.logic.downloader.listener;

import java.io.File;

/**
 * Callbacks of one download of the downloader package, on the main thread. Each does nothing
 * unless overridden.
 */
public abstract class DownloadTaskListener {

    /**
     * The name the downloaded file gets in its folder.
     */
    public void onFileName(String fileName, String downloadUrl) {
    }

    public void onDownloadComplete(String downloadUrl, File newFile) {
    }

    public void onDownloadError(String msg) {
    }
}
