/*
 * Abstract Binder that a download service extends to offer adding, starting, pausing, resuming and
 * cancelling downloads, with pause, resume and cancel naming a task by its URL; each call may
 * throw RemoteException.
 */
package com.alvetro.niuwa.download;

import android.os.Binder;
import android.os.RemoteException;

/**
 * What a client bound to the download service can ask of it.
 */
public abstract class DownloadServiceStub extends Binder {

    public abstract void cancelTask(String url) throws RemoteException;

    public abstract void pauseTask(String url) throws RemoteException;

    public abstract void resumeTask(String url) throws RemoteException;

    public abstract void startDownload() throws RemoteException;

    public abstract void addTask(String _id, String url, String path, int download_type) throws RemoteException;
}
