/*
 * Marker type that adds no members to WritableChannel and only gives BLE code a distinct type.
 */
package app.ble.channel;

import output.WritableChannel;

public interface WritableBleChannel extends WritableChannel {}
