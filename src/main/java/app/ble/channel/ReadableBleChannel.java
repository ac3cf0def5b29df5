/*
 * Marker type that adds no members to ReadableChannel and only gives BLE code a distinct type.
 */
package app.ble.channel;

import transport.ReadableChannel;

public interface ReadableBleChannel extends ReadableChannel {}
