package util;

import android.util.Base64;

import app.telmerex.model.ResultStatus;

import com.telmerex.mobile.sdk.E.h_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.encoding.EncodingException;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's byte helpers; only what the record packets and the storage manager call.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    /**
     * Four bytes, big-endian, of an unsigned 32-bit value (the storage file's size fields that
     * bytesToLong reads back at fixed offsets); fails outside that range.
     */
    public static byte[] longToBytes(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("not an unsigned 32-bit value: " + value);
        }
        return intToBytes((int) value);
    }

    /** The inverse of longToBytes; fails unless given four bytes. */
    public static long bytesToLong(byte[] value) {
        return bytesToInt(value) & 0xFFFFFFFFL;
    }

    /** Two bytes, big-endian, of the low 16 bits. */
    public static byte[] intToShortBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** The inverse of intToShortBytes (unsigned); fails unless given two bytes. */
    public static int shortBytesToInt(byte[] value) {
        if (value.length != 2) {
            throw new IllegalArgumentException("expected 2 bytes, got " + value.length);
        }
        return ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
    }

    /**
     * The bytes of a Base64 string (a stored record's id, ProjectFileName.getFilename, and the LC
     * JSON's keys and data), or null where it is not one.
     */
    public static byte[] stringToBytes(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The CRC-32 of the bytes, as the storage file's version 1 trailer. */
    public static int computeCrc(byte[] value) {
        CRC32 crc = new CRC32();
        crc.update(value);
        return (int) crc.getValue();
    }

    /** The SHA-256 digest of the bytes (a storage file's precondition). */
    public static byte[] computeDigest(byte[] value) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(value);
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

    /** A radio interface's (plugin's) error with the code's number and no description. */
    public static ErrorInfo createError(h_2 code) {
        return createErrorWithReason(code, "");
    }

    /** The error of a failed reader session call (app.session.ReaderSession): its code and message. */
    public static ErrorInfo errorFromException(h_2 code, String reason, Throwable cause) {
        return createErrorWithReason(code, reason);
    }

    /** The error of a reader session call that the SDK refused with a status code and reason. */
    public static ErrorInfo errorFromStatus(h_2 code, String reason) {
        return createErrorWithReason(code, reason);
    }

    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toJsonString(JSONObject json) {
        return json.toString();
    }

    public static ErrorInfo createErrorWithReason(h_2 code, String reason) {
        return new ErrorInfo(ErrorInfo.ErrorType.PLUGIN_ERROR, new ResultStatus(code.b(), reason));
    }

    /** The bytes as Base64 (the LC file commands' JSON form); null gives an empty string. */
    public static String encode(byte[] value) throws EncodingException {
        return toBase64(value == null ? new byte[0] : value);
    }

    /** The inverse of encode; fails where the text is not Base64. */
    public static byte[] decode(String text) throws EncodingException {
        byte[] bytes = stringToBytes(text == null ? "" : text);
        if (bytes == null) {
            throw new EncodingException("not Base64: " + text);
        }
        return bytes;
    }
}
