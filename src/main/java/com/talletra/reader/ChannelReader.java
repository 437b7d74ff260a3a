package com.talletra.reader;

import com.talletra.signing.BlockBufferFacade;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChannelReader {
  private static final String CHANNEL_KEY = "CHANNEL";

  public static String getChannel(File apk) throws IOException {
    final int V2BlockID = 2054712097;
    return readEntry(apk, CHANNEL_KEY, V2BlockID);
  }

  static String readEntry(File apk, String key, int blockID) throws IOException {
    Map<String, String> entries = readEntries(apk, blockID);
    if (entries != null && !entries.isEmpty()) return entries.get(key);
    return null;
  }

  public static Map<String, String> readEntries(File apk, int blockID) throws IOException {
    String payload = readString(apk, blockID);
    return parseEntries(payload);
  }

  public static String readString(File apk, int blockID) throws IOException {
    byte[] bytes = readPayload(apk, blockID);
    if (bytes == null || bytes.length == 0) return null;
    return new String(bytes, "UTF-8");
  }

  public static byte[] readPayload(File apk, int blockID) throws IOException {
    return readPayloadBytes(apk, blockID);
  }

  static byte[] readPayloadBytes(File apk, int blockID) throws IOException {
    ByteBuffer buffers = BlockBufferFacade.loadBlockBuffer(apk, blockID);
    if (buffers == null) return null;
    ByteBuffer result = buffers;

    final byte[] magic = "Packer Ng Sig V2".getBytes("UTF-8");
    final byte[] magicHeadBuf = new byte[magic.length];
    result.get(magicHeadBuf);
    boolean isMatched = Arrays.equals(magic, magicHeadBuf);
    if (!isMatched) return null;
    int size = result.getInt();
    if (size > 0) {
      byte[] payloadBuf = new byte[size];
      result.get(payloadBuf);
      int payloadEndSize = result.getInt();
      if (size == payloadEndSize) return payloadBuf;
    }
    return null;
  }

  public static Map<String, String> parseEntries(String payload) {
    if (payload == null || payload.length() == 0) {
      return null;
    }

    Map<String, String> map = new HashMap<String, String>();
    String separator = "\u2219", separator2 = "\u2218";
    String[] parts = payload.split(separator);

    int length = parts.length;
    int index = 0;

    while (index < length) {
      String part = parts[index];
      String[] strArr = part.split(separator2);
      int length2 = strArr.length;
      if (length2 == 2) {
        String str = strArr[0];
        String str2 = strArr[1];
        map.put(str, str2);
      }

      index++;
    }

    return map;
  }
}
