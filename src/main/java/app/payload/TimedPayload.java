/*
 * Holds a payload that carries either a timestamp with prefix, suffix and tail, or only a label,
 * and exposes it through MessageContent with cloned arrays. Its encoded form is the timestamp
 * bytes followed by the UTF-8 bytes of prefix plus suffix.
 */
package app.payload;

import app.telmerex.model.MessageContent;
import core.ErrorFactory;

public class TimedPayload implements MessageContent {
   private byte[] data;
   private String label;
   private String prefix;
   private byte[] tail;
   private String suffix;
   private long timestamp;

   /**
    * Arrays are cloned, so a null data or tail throws NullPointerException. A null prefix or
    * suffix is stored as is and later encoded as the text "null".
    */
   public TimedPayload(long timestamp, byte[] data, String prefix, String suffix, byte[] tail) {
      this.timestamp = timestamp;
      this.data = (byte[])data.clone();
      this.prefix = prefix;
      this.suffix = suffix;
      this.tail = (byte[])tail.clone();
      this.label = "";
   }

   /**
    * Short form: prefix, suffix and label are empty and the tail has no bytes.
    */
   public TimedPayload(long timestamp, byte[] data) {
      this(timestamp, data, "", "", new byte[0]);
   }

   /**
    * Label form: timestamp 0, empty text and an empty tail. Only this constructor can set a label
    * other than "".
    */
   public TimedPayload(String label, byte[] data) {
      this.timestamp = 0L;
      this.data = (byte[])data.clone();
      this.prefix = "";
      this.suffix = "";
      this.tail = new byte[0];
      this.label = label;
   }

   @Override
   public byte[] getData() {
      return (byte[])this.data.clone();
   }

   @Override
   public byte[] getEncodedData() {
      // Timestamp bytes followed by the UTF-8 bytes of prefix and suffix
      try {
         byte[] timestampBytes = ErrorFactory.longToBytes(this.timestamp);
         // No separator goes between prefix and suffix, so prefix "ab" with suffix "c" encodes the
         // same as "a" with "bc".
         byte[] textBytes = ByteCodec.encodeString(this.prefix + this.suffix);
         byte[] result = new byte[timestampBytes.length + textBytes.length];
         System.arraycopy(timestampBytes, 0, result, 0, timestampBytes.length);
         System.arraycopy(textBytes, 0, result, timestampBytes.length, textBytes.length);
         return result;
      } catch (Exception e) {
         // Any failure, including a StatusMessage from encodeString, gives an empty array.
         return new byte[0];
      }
   }

   /** The label that a key/value table stores the record under. */
   public String getId() {
      return this.label;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   /**
    * Returns the same label as getId.
    */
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
