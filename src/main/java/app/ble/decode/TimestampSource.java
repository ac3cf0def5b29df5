package app.ble.decode;

import transport.Timestamp;

/**
 * Anything that can report the Timestamp its data was captured at.
 */
public interface TimestampSource {
    Timestamp getTimestamp();
}
