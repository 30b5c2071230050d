/*
 * Runnable that saves the activity's historyMap under its cacheKey through putPrefMap,
 * synchronized on the task instance.
 */
package com.tools.garvario;

class LifeRefreshTask
  implements Runnable
{
  final HistroyLifeActivity activity;

  LifeRefreshTask(HistroyLifeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public synchronized void run()
  {
    this.activity.putPrefMap(this.activity.historyMap, this.activity.cacheKey);
  }
}
