package com.talletra.signing;

import java.io.Closeable;
import java.io.IOException;

final class IoUtils {
  static void closeQuietly(Closeable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }
}
