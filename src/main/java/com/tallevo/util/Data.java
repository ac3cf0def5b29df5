/*
 * Static helpers convert between byte arrays and uppercase hex text, slice byte arrays and
 * buffers, and copy one stream into another.
 */
package com.tallevo.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class Data {
  protected final static char hexArray[] = "0123456789ABCDEF".toCharArray();

  private static final Logger LOG = LoggerFactory.getLogger(Data.class);

  public static String bytesToHex(byte[] bytes) {
    if (bytes == null) {
      return null;
    }

    if (bytes.length == 0) {
      return "";
    }

    return bytesToHex(bytes, 0, bytes.length);
  }

  public static byte[] extractBytes(byte[] bytes, int start, int len) {
    byte[] end = new byte[len];
    System.arraycopy(bytes, start, end, 0, len);
    return end;
  }

  public static byte[] extractBytes(ByteBuffer byteBuffer) {
    // Rewinding makes the copy run from index 0 up to the limit, whatever the current position
    // was, and leaves the position at the limit.
    byteBuffer.rewind();
    byte[] remaining = new byte[byteBuffer.remaining()];
    byteBuffer.get(remaining);
    return remaining;
  }

  public static String bytesToHex(final byte[] bytes, int start, int end) {
    // end is exclusive, and each byte becomes two characters with the high nibble first. For 0x3C,
    // v=60, 60>>>4=3 and 60&0x0F=12, giving "3C".
    final byte[] hexChars = new byte[(end - start) * 2];
    for (int j = start; j < end; j++) {
      final int v = bytes[j] & 0xFF;
      hexChars[(j - start) * 2] = (byte) hexArray[v >>> 4];
      hexChars[(j - start) * 2 + 1] = (byte) hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }

  /**
   * Assumes streams are open for read/write.
   */
  public static boolean copyStreams(InputStream inputStream, OutputStream outputStream) {
    byte[] arr = new byte[4096];
    try {
      while (true) {
        int read = inputStream.read(arr);
        if (read == -1) {
          break; // done reading
        }

        outputStream.write(arr, 0, read);
      }

      return true;
    } catch (Throwable ex) {
      LOG.error("Error copying streams", ex);
      return false;
    }
  }

  public static byte[] hexToBytes(String hex) {
    // Expects an even-length string with two hex digits per byte; an odd length makes charAt(i +
    // 1) throw on the last pair.
    int len = hex.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
          + Character.digit(hex.charAt(i + 1), 16));
    }
    return data;
  }
}
