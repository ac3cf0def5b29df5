/*
 * Device sync timeout failure; it carries only a message and no cause.
 */
package com.tallevo.ble.connection.decorators

public class DeviceSyncTimeoutException(
    message: String,
) : DeviceSyncException(message)
