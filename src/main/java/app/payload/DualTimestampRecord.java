/*
 * Holds a record with two timestamps, a replaceable data array and a fixed tail, and exposes them
 * through MessageContent. Every array passing in or out is cloned, so callers never share the
 * stored arrays.
 */
package app.payload;

import app.telmerex.model.MessageContent;
import core.ErrorFactory;

public class DualTimestampRecord implements MessageContent {
   private byte[] data;
   private long secondTimestamp;
   private long timestamp;
   private byte[] tail;

   /**
    * Both arrays are cloned, so a null data or tail throws NullPointerException here.
    */
   public DualTimestampRecord(long timestamp, long secondTimestamp, byte[] data, byte[] tail) {
      this.timestamp = timestamp;
      this.secondTimestamp = secondTimestamp;
      this.data = (byte[])data.clone();
      this.tail = (byte[])tail.clone();
   }

   @Override
   public byte[] getData() {
      return (byte[])this.data.clone();
   }

   @Override
   public byte[] getEncodedData() {
      // Both timestamps, first one first
      try {
         byte[] firstBytes = ErrorFactory.longToBytes(this.timestamp);
         byte[] secondBytes = ErrorFactory.longToBytes(this.secondTimestamp);
         // The result length is the sum of the two encoded timestamps.
         byte[] result = new byte[firstBytes.length + secondBytes.length];
         System.arraycopy(firstBytes, 0, result, 0, firstBytes.length);
         System.arraycopy(secondBytes, 0, result, firstBytes.length, secondBytes.length);
         return result;
      } catch (Exception e) {
         // Any failure from longToBytes gives an empty array rather than an exception.
         return new byte[0];
      }
   }

   @Override
   public String getMessageId() {
      return "";
   }

   @Override
   public byte[] getPayload() {
      return (byte[])this.tail.clone();
   }

   public long getSecondTimestamp() {
      return this.secondTimestamp;
   }

   /**
    * Reports the first timestamp; the second is reachable only through getSecondTimestamp.
    */
   @Override
   public long getSourceId() {
      return this.timestamp;
   }

   @Override
   public void setData(byte[] data) {
      this.data = (byte[])data.clone();
   }
}
