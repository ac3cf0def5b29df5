/*
 * Marker type that adds no members to DuplexChannel and only gives BLE code a distinct type.
 */
package app.ble.channel;

import transport.DuplexChannel;

public interface DuplexBleChannel extends DuplexChannel {}
