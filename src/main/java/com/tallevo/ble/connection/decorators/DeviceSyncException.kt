/*
 * Base exception for device sync failures, with a message and an optional cause.
 */
package com.tallevo.ble.connection.decorators

public open class DeviceSyncException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
