package com.talletra.reader.util;

import android.content.Context;

import java.io.File;

/** Reads the channel of the installed APK; null when it carries none. */
public final class ChannelReader {
  public static String getChannel(Context context) {
    try {
      return com.talletra.reader.ChannelReader.getChannel(new File(context.getApplicationInfo().sourceDir));
    } catch (Exception e) {
      return null;
    }
  }
}
