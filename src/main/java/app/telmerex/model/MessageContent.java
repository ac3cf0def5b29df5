/*
 * Declares accessors for a message's source id, id, raw and encoded data, and payload.
 */
package app.telmerex.model;

public interface MessageContent {

    long getSourceId();
    void setData(byte[] data);
    byte[] getData();
    byte[] getEncodedData();
    byte [] getPayload();

    String getMessageId();
}
