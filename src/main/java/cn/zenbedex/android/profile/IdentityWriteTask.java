package cn.zenbedex.android.profile;

import cn.zenbedex.android.shell.FMAgent;

class IdentityWriteTask
  implements Runnable
{
  final DataCollector store;

  IdentityWriteTask(DataCollector collector)
  {
    this.store = collector;
  }

  @Override
  public void run()
  {
    if (this.store.source == null)
      return;
    byte[] bytes = this.store.source.collect();
    try
    {
      DataCollector.handleData(this.store, bytes);
      return;
    }
    catch (Throwable e)
    {
      FMAgent.mStatus = FMAgent.STATUS_FAILED;
    }
  }
}
