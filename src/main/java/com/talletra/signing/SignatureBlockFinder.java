/*
 * Opens the APK read-only, locates its signing block through SigningBlockUtils, and parses that
 * block into a map from block ID to value buffer. It then returns the buffer for one ID. The
 * channel and file are closed in a finally block, so they are closed whether the lookup returns or
 * throws.
 */
package com.talletra.signing;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

final class SignatureBlockFinder {

  public static ByteBuffer getBlockBuffer(File sourceApk, int blockId) throws IOException {
    Map<Integer, ByteBuffer> bufferMap = loadBlockMap(sourceApk);
    // A null map from parsing gives null, and an ID that is not in the map also gives null through
    // Map.get.
    if (bufferMap == null) {
      return null;
    }
    return bufferMap.get(blockId);
  }

  private static Map<Integer, ByteBuffer> loadBlockMap(File sourceApk) throws IOException {
    RandomAccessFile file = null;
    FileChannel channel = null;
    try {
      file = new RandomAccessFile(sourceApk, "r");
      channel = file.getChannel();
      Pair<ByteBuffer, Long> resultPair = SigningBlockUtils.findSigningBlock(channel);
      // Only the block buffer from the pair is used; the second value is ignored here.
      ByteBuffer payloadBuffer = resultPair.getFirst();
      return SigningBlockUtils.parseBlockValues(payloadBuffer);
    } finally {
      IoUtils.closeQuietly(channel);
      IoUtils.closeQuietly(file);
    }
  }
}
