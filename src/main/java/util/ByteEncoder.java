package util;

import android.util.Base64;

import java.nio.ByteBuffer;

/**
 * The SDK's byte helpers; only what the record packets and the storage manager call.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    /** Eight bytes, big-endian, as the packets' session-id prefix. */
    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    /** Four bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** The inverse of intToBytes; fails unless given four bytes. */
    public static int bytesToInt(byte[] value) {
        if (value.length != 4) {
            throw new IllegalArgumentException("expected 4 bytes, got " + value.length);
        }
        return ByteBuffer.wrap(value).getInt();
    }

    public static String toBase64(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }
}
