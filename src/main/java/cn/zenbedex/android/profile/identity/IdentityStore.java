package cn.zenbedex.android.profile.identity;

import android.content.Context;
import android.text.TextUtils;

import cn.zenbedex.android.core.storage.PreferenceUtil;
import cn.zenbedex.android.profile.config.Constants;
import cn.zenbedex.android.profile.crypto.CipherUtil;
import cn.zenbedex.android.profile.util.FileUtil;
import cn.zenbedex.android.profile.util.StringUtil;
import cn.zenbedex.android.shell.common.HelperJNI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class IdentityStore
{
  static Map counts;
  private static String combined;
  private static int flags;

  public static String identify(Context context)
  {
    flags = 0;
    String[] decrypted = new String[3];
    String[] stored = new String[3];
    stored[0] = "";
    stored[1] = readStored(context);
    stored[2] = readFile(context);
    // bits 1 and 2 mark a missing stored value
    for (int i = 1; i < stored.length; i++)
      if ((stored[i] == null) || (stored[i].length() == 0))
      {
        flags |= 1 << i;
      }
    decrypted[1] = decrypt(1, stored[1]);
    decrypted[2] = decrypt(2, stored[2]);
    if (StringUtil.isAllEmpty(decrypted))
    {
      stored[0] = newUuid();
      Thread newIdThread = new Thread(new IdentityStoreWorker(context, stored[0]));
      newIdThread.setName(decode("236d756476756d2a", 5));
      newIdThread.start();
      return stored[0];
    }
    counts = new HashMap();
    int count = decrypted.length;
    for (int index = 0; index < count; index++)
    {
      String candidate = decrypted[index];
      if (!TextUtils.isEmpty(candidate) && !decode("39357735", 93).equals(candidate))
      {
        if (counts.containsKey(candidate))
          counts.put(candidate, Integer.valueOf(1 + ((Integer)counts.get(candidate)).intValue()));
        else
          counts.put(candidate, Integer.valueOf(1));
      }
    }
    TreeMap sorted = new TreeMap(new CountComparator());
    sorted.putAll(counts);
    stored[0] = ((String)sorted.firstKey());
    Thread storeThread = new Thread(new IdentityStoreWorker(context, stored[0]));
    storeThread.setName(decode("2324752d763c6d63", 76));
    storeThread.start();
    // bits 9 and 10 mark a stored value that differs from the chosen one
    if ((decrypted[1] != null) && (!stored[0].equals(decrypted[1])))
      flags = 0x200 | flags;
    if ((decrypted[2] != null) && (!stored[0].equals(decrypted[2])))
      flags = 0x400 | flags;
    StringBuilder builder = new StringBuilder();
    if (!TextUtils.isEmpty(decrypted[1]))
      builder.append(decrypted[1]);
    builder.append(decode("74", 11));
    if (!TextUtils.isEmpty(decrypted[2]))
      builder.append(decrypted[2]);
    combined = builder.toString();
    return stored[0];
  }

  static int getFlags()
  {
    return flags;
  }

  private static String newUuid()
  {
    return (String)HelperJNI.exprot(2, new Object[] { UUID.randomUUID().toString() });
  }

  static String encrypt(int slot, String value)
  {
    if (value == null)
      return null;
    String key = (String)HelperJNI.exprot(3, new Object[] { Integer.valueOf(slot) });
    if (key == null)
      return null;
    try
    {
      byte[] bytes = CipherUtil.encrypt(value.getBytes(Constants.CHARSET_NAME), key.getBytes(Constants.CHARSET_NAME));
      return new String(bytes, Constants.CHARSET_NAME);
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private static String decrypt(int slot, String value)
  {
    String key = (String)HelperJNI.exprot(3, new Object[] { Integer.valueOf(slot) });
    if (key == null)
      return null;
    if (TextUtils.isEmpty(value))
      return null;
    try
    {
      byte[] bytes = CipherUtil.decrypt(value.getBytes(Constants.CHARSET_NAME), key.getBytes(Constants.CHARSET_NAME));
      return new String(bytes, Constants.CHARSET_NAME);
    }
    catch (Exception e)
    {
      flags = flags | 16 << slot;
    }
    return null;
  }

  public static String getCombined()
  {
    return combined;
  }

  private static String readStored(Context context)
  {
    String str = PreferenceUtil.get(context, Constants.ID_PREF_KEY, "");
    if (str.equals(""))
      str = null;
    return str;
  }

  static void storeValue(Context context, String value)
  {
    PreferenceUtil.put(context, Constants.ID_PREF_KEY, value);
  }

  private static String readFile(Context context)
  {
    return FileUtil.read(new File(context.getFilesDir().getAbsolutePath(), Constants.ID_FILE_NAME));
  }

  static void writeFile(Context context, String value)
  {
    FileUtil.write(new File(context.getFilesDir().getAbsolutePath(), Constants.ID_FILE_NAME), value);
  }

  // Decodes a hex string, then undoes a rolling XOR keyed by the given number.
  public static String decode(String hex, int seed)
  {
    try
    {
      int size = hex.length() / 2;
      char[] chars = hex.toCharArray();
      byte[] bytes = new byte[size];
      for (int j = 0; j < size; j++)
      {
        int high = 16 * "0123456789abcdef".indexOf(chars[(j * 2)]);
        int low = "0123456789abcdef".indexOf(chars[(j * 2 + 1)]);
        bytes[j] = ((byte)(high | low));
      }
      byte mask = (byte)(seed ^ 0x73);
      int length = bytes.length;
      bytes[0] = ((byte)(0x57 ^ bytes[0]));
      byte previous = bytes[0];
      for (int index = 1; index < length; index++)
      {
        byte current = bytes[index];
        bytes[index] = ((byte)(previous ^ bytes[index] ^ mask));
        previous = current;
      }
      return new String(bytes, "utf-8");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }

  // Orders ids by how many stores hold them, most first; ties by the id itself.
  static class CountComparator implements java.util.Comparator<Object>
  {
    @Override
    public int compare(Object a, Object b)
    {
      int byCount = ((Integer)counts.get(b)).compareTo((Integer)counts.get(a));
      return byCount != 0 ? byCount : ((String)a).compareTo((String)b);
    }
  }
}
