/*
 * Reads key/value entries stored in one ID-tagged block inside an APK's signing block. The block
 * located by BlockBufferFacade must begin with a fixed magic string, followed by a 4-byte length,
 * the payload, and the same length repeated; any mismatch gives null. The payload is decoded as
 * UTF-8 and split into entries. getChannel returns the CHANNEL entry from the block with its fixed
 * ID.
 */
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
    final int packerNgBlockId = 2054712097;
    return readEntry(apk, CHANNEL_KEY, packerNgBlockId);
  }

  static String readEntry(File apk, String key, int blockID) throws IOException {
    Map<String, String> entries = readEntries(apk, blockID);
    // A null or empty map and a missing key all give null.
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
    // An empty payload is treated like a missing one and gives null.
    return new String(bytes, "UTF-8");
  }

  public static byte[] readPayload(File apk, int blockID) throws IOException {
    return readPayloadBytes(apk, blockID);
  }

  static byte[] readPayloadBytes(File apk, int blockID) throws IOException {
    ByteBuffer result = BlockBufferFacade.loadBlockBuffer(apk, blockID);
    if (result == null) return null;

    final byte[] magic = "Packer Ng Sig V2".getBytes("UTF-8");
    final byte[] magicHeadBuf = new byte[magic.length];
    // ByteBuffer reads advance the position, so the magic, length, payload and trailing length are
    // consumed in this order. A buffer too short for any of them throws BufferUnderflowException.
    result.get(magicHeadBuf);
    boolean isMatched = Arrays.equals(magic, magicHeadBuf);
    if (!isMatched) return null;
    int size = result.getInt();
    if (size > 0) {
      byte[] payloadBuf = new byte[size];
      result.get(payloadBuf);
      int payloadEndSize = result.getInt();
      // The trailing length must repeat the leading one. A size of 0 or less, or a mismatch, gives
      // null.
      if (size == payloadEndSize) return payloadBuf;
    }
    return null;
  }

  public static Map<String, String> parseEntries(String payload) {
    if (payload == null || payload.length() == 0) {
      return null;
    }

    Map<String, String> map = new HashMap<String, String>();
    // Entries are separated by U+2219, and key from value by U+2218. String.split treats these as
    // regex patterns, in which both are plain literal characters.
    String entrySeparator = "\u2219", keyValueSeparator = "\u2218";
    String[] parts = payload.split(entrySeparator);

    int length = parts.length;
    int index = 0;

    while (index < length) {
      String part = parts[index];
      String[] keyValue = part.split(keyValueSeparator);
      // Parts without exactly one key/value separator are skipped. For example, "a∘b∘c" is
      // skipped, and so is "k∘", because split drops its trailing empty value. "CHANNEL∘x∙k∘v"
      // gives {CHANNEL=x, k=v}.
      if (keyValue.length == 2) {
        String key = keyValue[0];
        String value = keyValue[1];
        // A repeated key keeps the value from its last occurrence.
        map.put(key, value);
      }

      index++;
    }

    return map;
  }
}
