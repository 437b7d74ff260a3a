package com.talletra.signing;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/** Finds the APK Signing Block (it stands just before the ZIP central directory) and reads its id/value pairs. */
final class SigningBlockUtils {
  private static final int EOCD_SIGNATURE = 0x06054b50;
  private static final int EOCD_MIN_SIZE = 22;
  private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
  private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

  /** Returns the block's payload (its id/value pairs) and the block's offset in the file. */
  static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException {
    long centralDirOffset = readUInt32(channel, findEndOfCentralDirectory(channel) + 16);
    if (centralDirOffset < 32) throw new IOException("No APK Signing Block before the central directory");
    ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
    if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
      throw new IOException("No APK Signing Block magic before the central directory");
    }
    long sizeInFooter = footer.getLong(0);
    if (sizeInFooter < 24 || sizeInFooter > Integer.MAX_VALUE - 8) {
      throw new IOException("APK Signing Block size out of range: " + sizeInFooter);
    }
    long blockOffset = centralDirOffset - sizeInFooter - 8;
    if (blockOffset < 0) throw new IOException("APK Signing Block offset out of range: " + blockOffset);
    ByteBuffer block = read(channel, blockOffset, (int) sizeInFooter + 8);
    if (block.getLong(0) != sizeInFooter) throw new IOException("APK Signing Block sizes do not match");
    block.position(8).limit(block.capacity() - 24);
    return Pair.of(block.slice().order(ByteOrder.LITTLE_ENDIAN), blockOffset);
  }

  /** Reads the length-prefixed pairs: uint64 length, uint32 id, then length - 4 bytes of value. */
  static Map<Integer, ByteBuffer> parseBlockValues(ByteBuffer pairs) throws IOException {
    Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
    while (pairs.hasRemaining()) {
      if (pairs.remaining() < 8) throw new IOException("Truncated APK Signing Block pair");
      long length = pairs.getLong();
      if (length < 4 || length > pairs.remaining()) throw new IOException("Bad APK Signing Block pair length: " + length);
      int id = pairs.getInt();
      ByteBuffer value = pairs.slice().order(ByteOrder.LITTLE_ENDIAN);
      value.limit((int) length - 4);
      values.put(id, value);
      pairs.position(pairs.position() + (int) length - 4);
    }
    return values;
  }

  private static long findEndOfCentralDirectory(FileChannel channel) throws IOException {
    long fileSize = channel.size();
    if (fileSize < EOCD_MIN_SIZE) throw new IOException("Not a ZIP file");
    int searchSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
    ByteBuffer tail = read(channel, fileSize - searchSize, searchSize);
    for (int pos = searchSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
      int commentLength = tail.getShort(pos + 20) & 0xffff;
      if (tail.getInt(pos) == EOCD_SIGNATURE && pos + EOCD_MIN_SIZE + commentLength == searchSize) {
        return fileSize - searchSize + pos;
      }
    }
    throw new IOException("No ZIP end of central directory record");
  }

  private static long readUInt32(FileChannel channel, long offset) throws IOException {
    return read(channel, offset, 4).getInt(0) & 0xffffffffL;
  }

  private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    channel.position(offset);
    while (buffer.hasRemaining()) {
      if (channel.read(buffer) < 0) throw new IOException("Unexpected end of file");
    }
    buffer.flip();
    return buffer;
  }
}
