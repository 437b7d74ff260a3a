package cn.zenbedex.android.profile;

import cn.zenbedex.android.shell.FMAgent;

class ProfileSaveTask
  implements Runnable
{
  final ProfileCollector store;

  ProfileSaveTask(ProfileCollector collector)
  {
    this.store = collector;
  }

  @Override
  public void run()
  {
    if (this.store.collector == null)
      return;
    byte[] bytes = this.store.collector.getData();
    try
    {
      ProfileCollector.callRequestProfile(this.store, bytes);
      return;
    }
    catch (Throwable e)
    {
      FMAgent.mStatus = FMAgent.STATUS_FAILED;
    }
  }
}
