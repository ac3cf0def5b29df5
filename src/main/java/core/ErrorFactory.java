package core;

import app.telmerex.model.ResultStatus;

import android.util.Base64;
import android.util.Log;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.error.ConversionException;
import com.telmerex.mobile.sdk.error.ResultCode;

import java.nio.charset.StandardCharsets;

/**
 * Builds the SDK's core errors and the byte forms that its stored records use.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    /**
     * A core error with the code's number and no description.
     */
    public static ErrorInfo create(ResultCode code) {
        return create(code, "");
    }

    public static ErrorInfo create(ResultCode code, String message) {
        return new ErrorInfo(ErrorInfo.ErrorType.CORE_ERROR, new ResultStatus(code.getCode(), message));
    }

    /**
     * The cause's message is appended to the description.
     */
    public static ErrorInfo create(ResultCode code, String message, Throwable cause) {
        return create(code, cause == null ? message : message + ": " + cause.getLocalizedMessage());
    }

    /**
     * Eight bytes, most significant first.
     */
    public static ErrorInfo createError(ResultCode code, String message) {
        return create(code, message);
    }

    public static ErrorInfo createError(ResultCode code, String message, Throwable cause) {
        return create(code, message, cause);
    }

    public static ErrorInfo createWithCause(ResultCode code, String message, Throwable cause) {
        return create(code, message, cause);
    }

    public static ErrorInfo createErrorWithCause(ResultCode code, String message, Throwable cause) {
        return create(code, message, cause);
    }

    public static ErrorInfo createDefaultError(ResultCode code) {
        return create(code);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** The text's Base64 form, as ASCII bytes (the SDK version that the plugin is given). */
    public static byte[] encodeBase64(String value) throws ConversionException {
        if (value == null) {
            throw new ConversionException(create(ResultCode.FILE_CONVERSION_ERROR, "no value to encode"));
        }
        return Base64.encode(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The bytes of a device id in its Base64 form (the plugin's device id). */
    public static byte[] decodeDeviceId(String deviceId) throws ConversionException {
        if (deviceId == null) {
            throw new ConversionException(create(ResultCode.FILE_CONVERSION_ERROR, "no device id to decode"));
        }
        try {
            return Base64.decode(deviceId, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new ConversionException(create(ResultCode.FILE_CONVERSION_ERROR, "device id is not Base64", e));
        }
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }

    /** Four bytes, big-endian. */
    public static byte[] serializeInt(int value) {
        return java.nio.ByteBuffer.allocate(4).putInt(value).array();
    }

    /** The inverse of serializeInt; fails unless given four bytes. */
    public static int deserializeInt(byte[] bytes) {
        if (bytes.length != 4) {
            throw new IllegalArgumentException("expected 4 bytes, got " + bytes.length);
        }
        return java.nio.ByteBuffer.wrap(bytes).getInt();
    }

    /** Eight bytes, big-endian. */
    public static byte[] serializeLong(long value) {
        return java.nio.ByteBuffer.allocate(8).putLong(value).array();
    }

    /** The inverse of serializeLong; fails unless given eight bytes. */
    public static long deserializeLong(byte[] bytes) {
        if (bytes.length != 8) {
            throw new IllegalArgumentException("expected 8 bytes, got " + bytes.length);
        }
        return java.nio.ByteBuffer.wrap(bytes).getLong();
    }

    public static byte[] stringToBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Two upper-case digits a byte; null gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            hex.append(String.format("%02X", value));
        }
        return hex.toString();
    }
}
