/*
 * Runs two background jobs over seven app storage directories: one adds up their sizes, the other
 * deletes their contents. Both jobs run on TaskExecutor's short pool and report back by posting a
 * Message to a Handler. The Handler passes the result to a Callback that is held in a static
 * field. Because that field is static, setting a callback through one instance replaces it for
 * every instance, and clearCallback removes it for all of them. Any exception inside a job is
 * swallowed, so no message is posted and the callback is not called.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.storage.StorageUtils;

import java.lang.ref.WeakReference;

public class CacheManager
{
  /**
   * Message codes shared between the tasks and CacheHandler.handleMessage.
   */
  private static final int MSG_DELETE_DONE = 1;
  private static final int MSG_TOTAL_SIZE = 0;
  public static final String TAG = CacheManager.class.getSimpleName();
  /**
   * Static and shared by all instances; it is read only at delivery time on the Handler's thread,
   * so a callback cleared before a result arrives gets nothing.
   */
  private static Callback callback;
  private Context context;
  /**
   * Uses Handler's no-argument constructor, which binds it to the Looper of the thread that
   * creates the CacheManager; callbacks run on that thread.
   */
  private CacheHandler handler = new CacheHandler();
  private DeleteCacheTask deleteTask;
  private CalcCacheSizeTask sizeTask;

  public CacheManager(Context context)
  {
    // Each instance creates its two Runnables once and reuses them; calling calculateCacheSize
    // twice queues the same object twice, and both runs send a result.
    this.sizeTask = new CalcCacheSizeTask(this);
    this.deleteTask = new DeleteCacheTask(this);
    this.context = context;
  }

  public void calculateCacheSize()
  {
    TaskExecutor.getInstance().executeShort(this.sizeTask);
  }

  public void clearCallback()
  {
    callback = null;
  }

  public void deleteCacheFiles()
  {
    TaskExecutor.getInstance().executeShort(this.deleteTask);
  }

  public void setCallback(Callback newCallback)
  {
    callback = newCallback;
  }

  static class CacheHandler extends Handler
  {
    @Override
    public void handleMessage(Message msg)
    {
      // MSG_TOTAL_SIZE carries the formatted total in obj; MSG_DELETE_DONE means deletion finished.
      switch (msg.what)
      {
      default:
        break;
      case MSG_TOTAL_SIZE:
        // The string is the formatted total that CalcCacheSizeTask put into obj.
        String totalSize = (String)msg.obj;
        if (CacheManager.callback != null)
          CacheManager.callback.updateTotalSizeTextView(totalSize);
        break;
      case MSG_DELETE_DONE:
        if (CacheManager.callback != null)
          CacheManager.callback.endOfDeleteCacheFile();
        break;
      }
    }
  }

  public static abstract interface Callback
  {
    public abstract void endOfDeleteCacheFile();

    public abstract void updateTotalSizeTextView(String totalSize);
  }

  static class DeleteCacheTask
    implements Runnable
  {
    /**
     * Holds the manager weakly so a queued task does not keep it alive; if it has been collected,
     * get() returns null and the NullPointerException ends up in the empty catch.
     */
    private WeakReference<CacheManager> managerRef;

    public DeleteCacheTask(CacheManager manager)
    {
      this.managerRef = new WeakReference<>(manager);
    }

    @Override
    public void run()
    {
      try
      {
        // The directories are deleted in a fixed order, and an exception on any one stops the rest
        // and skips the done message.
        FileUtils2.deleteFiles(StorageUtils.getRecordCacheDir(this.managerRef.get().context).getPath(), true);
        FileUtils2.deleteFiles(StorageUtils.getFlashCardCacheDir(this.managerRef.get().context).getPath(), true);
        FileUtils2.deleteFiles(StorageUtils.getVideoCacheDir(this.managerRef.get().context).getPath(), true);
        FileUtils2.deleteFiles(StorageUtils.getImageCacheDir(this.managerRef.get().context).getPath(), true);
        FileUtils2.deleteFiles(StorageUtils.getSpeakRecordDir(this.managerRef.get().context).getPath(), true);
        FileUtils2.deleteFiles(StorageUtils.getInteractResDir(this.managerRef.get().context).getPath(), true);
        FileUtils2.deleteFiles(StorageUtils.getGameCacheDir(this.managerRef.get().context).getPath(), true);
        // Sent only after all seven directories have been processed without an exception.
        this.managerRef.get().handler.sendEmptyMessage(MSG_DELETE_DONE);
      }
      catch (Exception e)
      {
      }
    }
  }

  static class CalcCacheSizeTask
    implements Runnable
  {
    private WeakReference<CacheManager> managerRef;

    public CalcCacheSizeTask(CacheManager manager)
    {
      this.managerRef = new WeakReference<>(manager);
    }

    @Override
    public void run()
    {
      try
      {
        long recordCacheSize = FileUtils2.getDirSize(StorageUtils.getRecordCacheDir(this.managerRef.get().context));
        long flashCardCacheSize = FileUtils2.getDirSize(StorageUtils.getFlashCardCacheDir(this.managerRef.get().context));
        long videoCacheSize = FileUtils2.getDirSize(StorageUtils.getVideoCacheDir(this.managerRef.get().context));
        long imgCacheSize = FileUtils2.getDirSize(StorageUtils.getImageCacheDir(this.managerRef.get().context));
        long speakRecSize = FileUtils2.getDirSize(StorageUtils.getSpeakRecordDir(this.managerRef.get().context));
        long interactResSize = FileUtils2.getDirSize(StorageUtils.getInteractResDir(this.managerRef.get().context));
        long gameCache = FileUtils2.getDirSize(StorageUtils.getGameCacheDir(this.managerRef.get().context));
        // The seven byte counts are added as longs and only the sum is formatted, so the callback
        // gets one string rather than per-directory sizes.
        String totalSize = FileUtils2.formatSize(recordCacheSize + flashCardCacheSize + videoCacheSize + imgCacheSize + speakRecSize + interactResSize + gameCache);
        // obtainMessage takes a Message from the shared pool; what and obj are filled in before
        // sending so handleMessage can pick the MSG_TOTAL_SIZE branch.
        Message msg = this.managerRef.get().handler.obtainMessage();
        msg.what = MSG_TOTAL_SIZE;
        msg.obj = totalSize;
        this.managerRef.get().handler.sendMessage(msg);
      }
      catch (Exception e)
      {
      }
    }
  }
}
