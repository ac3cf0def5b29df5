/*
 * Represents one inbound message parsed from JSON: an id, a source type and source id, a
 * destination, and a Base64-decoded binary payload. fromJson builds instances, and isValid tells
 * whether the destination is the mobile app. The processed flag is the only mutable state; it
 * starts false and is set through setProcessed. optMessageId reads the id even when the rest of
 * the object would not parse.
 */
package app.telmerex.model;

import com.telmerex.mobile.sdk.common.ButtonStyles;
import com.telmerex.mobile.sdk.common.DayOfWeekSet;
import com.telmerex.mobile.sdk.common.MessageDestination;

import org.json.JSONException;
import org.json.JSONObject;

public final class Message2 {

    private final String messageId;
    private final ButtonStyles channel;
    private final DayOfWeekSet source;
    private final long sourceId;
    private final MessageDestination destination;
    private final byte[] data;
    private boolean processed;

    public Message2(
            String messageId,
            ButtonStyles channel,
            DayOfWeekSet source,
            long sourceId,
            MessageDestination destination,
            byte[] data
    ) {
        this.messageId = messageId;
        this.channel = channel;
        this.source = source;
        this.sourceId = sourceId;
        this.destination = destination;
        this.data = data;
        this.processed = false;
    }

    /**
     * The channel is not read from JSON, so every parsed message gets ButtonStyles.plain. An
     * unknown source or destination name makes valueOf throw IllegalArgumentException, and bad
     * Base64 in "data" does the same, so callers can receive more than JSONException.
     */
    public static Message2 fromJson(JSONObject json) throws JSONException {
        String messageId = json.getString("messageId");
        ButtonStyles channel = ButtonStyles.plain;
        DayOfWeekSet source = DayOfWeekSet.valueOf(json.getString("source"));
        long sourceId = json.getLong("sourceId");
        MessageDestination destination = MessageDestination.valueOf(json.getString("destination"));
        byte[] data = Base64Util.decodeBase64(json.getString("data"));
        return new Message2(messageId, channel, source, sourceId, destination, data);
    }

    /**
     * Returns null instead of throwing when the key is missing or the object is null, because
     * every exception is caught.
     */
    public static String optMessageId(JSONObject json) {
        try {
            return json.getString("messageId");
        } catch (Exception e) {
            return null;
        }
    }

    public ButtonStyles getChannel() {
        return channel;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Returns the stored array itself, so any change the caller makes is visible in this message.
     */
    public byte[] getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public DayOfWeekSet getSource() {
        return source;
    }

    public long getSourceId() {
        return sourceId;
    }

    /** Whether the message is for the mobile app (its listeners get it). */
    public boolean isValid() {
        return destination == MessageDestination.lcmob;
    }

    public boolean isProcessed() {
        return processed;
    }
}
