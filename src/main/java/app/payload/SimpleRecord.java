/*
 * Holds either a timestamped record with a tail or a labelled record with neither, and exposes it
 * through MessageContent with cloned arrays.
 */
package app.payload;

import app.telmerex.model.MessageContent;
import core.ErrorFactory;

public class SimpleRecord implements MessageContent {
   private byte[] data;
   private String label;
   private byte[] tail;
   private long timestamp;

   /**
    * Timestamp form: the label is set to empty, so getMessageId returns "".
    */
   public SimpleRecord(long timestamp, byte[] data, byte[] tail) {
      this.timestamp = timestamp;
      this.data = (byte[])data.clone();
      this.tail = (byte[])tail.clone();
      this.label = "";
   }

   /**
    * Label form: the timestamp is 0 and the tail empty, so getSourceId returns 0 and getPayload an
    * empty array.
    */
   public SimpleRecord(String label, byte[] data) {
      this.timestamp = 0L;
      this.data = (byte[])data.clone();
      this.tail = new byte[0];
      this.label = label;
   }

   @Override
   public byte[] getData() {
      return (byte[])this.data.clone();
   }

   @Override
   public byte[] getEncodedData() {
      // Only the timestamp is encoded, so the label never appears in these bytes; a failure gives
      // an empty array.
      try {
         return ErrorFactory.longToBytes(this.timestamp);
      } catch (Exception e) {
         return new byte[0];
      }
   }

   @Override
   public String getMessageId() {
      return this.label;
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
