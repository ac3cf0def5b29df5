/*
 * Holds a record keyed by a timestamp and a text label, with a replaceable data array and a fixed
 * tail. It encodes the timestamp and label together for MessageContent, and it clones arrays on
 * the way in and out.
 */
package app.payload;

import app.telmerex.model.MessageContent;
import core.ErrorFactory;

public class LabeledRecord implements MessageContent {
   private byte[] data;
   private final String label;
   private final byte[] tail;
   private final long timestamp;

   /**
    * Cloning makes a null data or tail throw NullPointerException; the label is stored as given.
    */
   public LabeledRecord(long timestamp, String label, byte[] data, byte[] tail) {
      this.timestamp = timestamp;
      this.label = label;
      this.data = (byte[])data.clone();
      this.tail = (byte[])tail.clone();
   }

   @Override
   public byte[] getData() {
      return (byte[])this.data.clone();
   }

   @Override
   public byte[] getEncodedData() {
      // Timestamp bytes followed by the encoded label
      try {
         byte[] timestampBytes = ErrorFactory.longToBytes(this.timestamp);
         byte[] labelBytes = ErrorFactory.stringToBytes(this.label);
         byte[] result = new byte[timestampBytes.length + labelBytes.length];
         System.arraycopy(timestampBytes, 0, result, 0, timestampBytes.length);
         System.arraycopy(labelBytes, 0, result, timestampBytes.length, labelBytes.length);
         return result;
      } catch (Exception e) {
         // Any failure while encoding yields an empty array, so callers see an empty result rather
         // than an exception.
         return new byte[0];
      }
   }

   public String getLabel() {
      return this.label;
   }

   /**
    * The label is not used as the message id; getLabel is the only way to read it.
    */
   @Override
   public String getMessageId() {
      return "";
   }

   @Override
   public byte[] getPayload() {
      return (byte[])this.tail.clone();
   }

   @Override
   public long getSourceId() {
      return this.timestamp;
   }

   @Override
   public void setData(byte[] data) {
      this.data = (byte[])data.clone();
   }
}
