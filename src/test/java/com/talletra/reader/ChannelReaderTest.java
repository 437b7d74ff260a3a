package com.talletra.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import net.fenrelix.luckycalendar.support.ChannelUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelReaderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void readsChannelOfPackerNgPayload() throws Exception {
    assertEquals("huawei", channelOf(apk(true, "APK Sig Block 42", 0)));
  }

  @Test
  public void brokenApksGiveNoChannel() throws Exception {
    assertNull(channelOf(apk(false, "APK Sig Block 42", 0)));
    assertNull(channelOf(apk(true, "APK Sig Block 41", 0)));
    assertNull(channelOf(apk(true, "APK Sig Block 42", 1)));
  }

  @Test
  public void manifestChannelIsPreferred() throws Exception {
    Bundle metaData = new Bundle();
    metaData.putString("APP_CHANNEL", "store");
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
        .applicationInfo.metaData = metaData;
    assertEquals("store", channelOf(apk(true, "APK Sig Block 42", 0)));
  }

  private String channelOf(File apk) {
    context.getApplicationInfo().sourceDir = apk.getPath();
    return ChannelUtils.getChannel(context);
  }

  /** A one-entry ZIP with, if asked, an APK Signing Block holding a v2 signature stand-in and a Packer-Ng payload. */
  private File apk(boolean signed, String magic, int trailingSizeSkew) throws Exception {
    ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
      zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
      zip.write(new byte[] {1, 2, 3});
    }
    ByteBuffer zipBuf = ByteBuffer.wrap(zipBytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    int eocd = zipBuf.capacity() - 22, cdOffset = zipBuf.getInt(eocd + 16);
    byte[] block = new byte[0];
    if (signed) {
      byte[] payload = "CHANNEL\u2218huawei\u2219ZONE\u2218cn".getBytes(StandardCharsets.UTF_8);
      byte[] packerMagic = "Packer Ng Sig V2".getBytes(StandardCharsets.UTF_8);
      ByteBuffer packer = ByteBuffer.allocate(packerMagic.length + payload.length + 8).order(ByteOrder.LITTLE_ENDIAN)
          .put(packerMagic).putInt(payload.length).put(payload).putInt(payload.length + trailingSizeSkew);
      int pairsSize = 12 + 4 + 12 + packer.capacity();
      ByteBuffer b = ByteBuffer.allocate(pairsSize + 32).order(ByteOrder.LITTLE_ENDIAN);
      b.putLong(pairsSize + 24).putLong(8).putInt(0x7109871a).putInt(7);
      b.putLong(4 + packer.capacity()).putInt(0x7a786b21).put(packer.array());
      b.putLong(pairsSize + 24).put(magic.getBytes(StandardCharsets.UTF_8));
      block = b.array();
    }
    zipBuf.putInt(eocd + 16, cdOffset + block.length);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(zipBuf.array(), 0, cdOffset);
    out.write(block);
    out.write(zipBuf.array(), cdOffset, zipBuf.capacity() - cdOffset);
    File file = tmp.newFile();
    Files.write(file.toPath(), out.toByteArray());
    return file;
  }
}
