/*
 * Public entry point that returns the signing-block value buffer with the given ID, or null, by
 * delegating to SignatureBlockFinder.
 */
package com.talletra.signing;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BlockBufferFacade {
  public static ByteBuffer loadBlockBuffer(File sourceApk, int blockId) throws IOException {
    return SignatureBlockFinder.getBlockBuffer(sourceApk, blockId);
  }
}
