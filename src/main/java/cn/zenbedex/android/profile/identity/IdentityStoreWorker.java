package cn.zenbedex.android.profile.identity;

import android.content.Context;

class IdentityStoreWorker
  implements Runnable
{
  private String value;
  private Context context;

  IdentityStoreWorker(Context context, String value)
  {
    this.value = value;
    this.context = context;
  }

  @Override
  public void run()
  {
    try
    {
      IdentityStore.storeValue(this.context, IdentityStore.encrypt(1, this.value));
      IdentityStore.writeFile(this.context, IdentityStore.encrypt(2, this.value));
      return;
    }
    catch (Exception e)
    {
    }
  }
}
