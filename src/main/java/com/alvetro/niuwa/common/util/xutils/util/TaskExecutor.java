/*
 * Singleton holding two thread pools that are created on first use, one for long tasks and one for
 * short tasks. Each pool has 3 threads and a queue of 10. With default ThreadPoolExecutor
 * settings, a task submitted while all 3 threads are busy and 10 tasks are queued is rejected with
 * RejectedExecutionException.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor
{
  private static TaskExecutor INSTANCE = new TaskExecutor();
  private ThreadPoolExecutor longTaskPool;
  private ThreadPoolExecutor shortTaskPool;

  private TaskExecutor()
  {
  }

  public static TaskExecutor getInstance()
  {
    return INSTANCE;
  }

  /**
   * Affects only the long pool; remove takes the runnable out of the queue only if it has not
   * started, and a running task keeps running.
   */
  public void cancel(Runnable runnable)
  {
    if ((this.longTaskPool != null) && (!this.longTaskPool.isShutdown()) && (!this.longTaskPool.isTerminated()))
      this.longTaskPool.remove(runnable);
  }

  public void executeLong(Runnable runnable)
  {
    if (this.longTaskPool == null)
      this.longTaskPool = new ThreadPoolExecutor(3, 3, 1L, TimeUnit.HOURS, new LinkedBlockingQueue(10));
    this.longTaskPool.execute(runnable);
  }

  public void executeShort(Runnable runnable)
  {
    if (this.shortTaskPool == null)
      this.shortTaskPool = new ThreadPoolExecutor(3, 3, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue(10));
    this.shortTaskPool.execute(runnable);
  }
}
