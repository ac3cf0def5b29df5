/*
 * Converts booleans, ints, longs and strings to and from byte arrays. Any exception raised during
 * conversion becomes a StatusMessage built with ResultCode.GENERAL_ERROR and the text
 * "Serialization error". The int and long formats come from ErrorFactory; booleans use one byte
 * and strings use UTF-8.
 */
package app.payload;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.status.StatusMessage;
import core.ErrorFactory;

public abstract class ByteCodec {

   /**
    * A null array yields false without error, but an empty one fails on reading index 0 and is
    * reported as a StatusMessage. Only the byte 1 means true, so {2} or {-1} decode as false.
    */
   public static boolean decodeBoolean(byte[] bytes) throws StatusMessage {
      if (bytes == null) {
         return false;
      }
      byte value;
      try {
         value = bytes[0];
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Serialization error", e);
         throw new StatusMessage(errorInfo);
      }
      return value == 1;
   }

   /**
    * Writes exactly one byte, 1 or 0, which is the first byte decodeBoolean reads.
    */
   public static byte[] encodeBoolean(boolean value) throws StatusMessage {
      try {
         if (value) {
            return new byte[]{1};
         }
         return new byte[]{0};
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Serialization error", e);
         throw new StatusMessage(errorInfo);
      }
   }

   public static byte[] encodeInt(int value) throws StatusMessage {
      try {
         return ErrorFactory.serializeInt(value);
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Serialization error", e);
         throw new StatusMessage(errorInfo);
      }
   }

   public static int decodeInt(byte[] bytes) throws StatusMessage {
      try {
         return ErrorFactory.deserializeInt(bytes);
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Serialization error", e);
         throw new StatusMessage(errorInfo);
      }
   }

   public static byte[] encodeLong(long value) throws StatusMessage {
      try {
         return ErrorFactory.serializeLong(value);
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Serialization error", e);
         throw new StatusMessage(errorInfo);
      }
   }

   public static long decodeLong(byte[] bytes) throws StatusMessage {
      try {
         return ErrorFactory.deserializeLong(bytes);
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Serialization error", e);
         throw new StatusMessage(errorInfo);
      }
   }

   public static byte[] encodeString(String value) throws StatusMessage {
      try {
         // A null value throws NullPointerException here, which is reported as a StatusMessage
         // like any other conversion failure.
         return value.getBytes("UTF-8");
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Serialization error", e);
         throw new StatusMessage(errorInfo);
      }
   }

   public static String decodeString(byte[] bytes) throws StatusMessage {
      try {
         // A null array also ends in a StatusMessage, but malformed UTF-8 does not, because this
         // String constructor substitutes replacement characters.
         return new String(bytes, "UTF-8");
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Serialization error", e);
         throw new StatusMessage(errorInfo);
      }
   }
}
