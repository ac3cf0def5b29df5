package sdk.impl;

import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.LcMessageSource;
import sdk.contract.MessageInfo;

/**
 * An LC message together with its mode and source.
 */
public class LcMessage implements MessageInfo {
    private String messageId;
    private long timestamp;
    private LcMessageSource source;
    private LcMessageMode mode;
    private byte[] payload;

    /**
     * Returns the message mode.
     *
     * @return the <code>LcMessageMode</code> object that the message is associated with
     */
    @Override
    public LcMessageMode getMode() {
        return mode;
    }

    /**
     * Returns the message ID.
     *
     * @return the message ID.
     */
    @Override
    public String getText() {
        return messageId;
    }

    // internal use only
    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // internal use only
    void setMode(LcMessageMode mode) {
        this.mode = mode;
    }

    // internal use only
    void setSource(LcMessageSource source) {
        this.source = source;
    }

    /**
     * Messages are equal when their IDs match. Timestamp, source, mode and payload are ignored, so
     * the same ID from different sources compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final LcMessage lcMessage = (LcMessage) o;

        return (this.messageId != null) ? this.messageId.equals(lcMessage.messageId) : lcMessage.messageId == null;
    }

    // internal use only
    void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    // internal use only
    void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Returns the source of the message
     *
     * @return the source.
     */
    public LcMessageSource getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        // A null message ID hashes to the fixed offset alone. The offset is added to every hash,
        // so hashes stay consistent with ID-based equality.
        int result = (this.messageId != null) ? this.messageId.hashCode() : 0;
        final int dummy = 0x0002BCC6;
        result += dummy;
        return result;
    }

    @Override
    public String toString() {
        // Shows the source and message ID only; the payload is never printed.
        return "Lc Message received from " + this.getSource() + " with the ID " + this.getText();
    }
}
