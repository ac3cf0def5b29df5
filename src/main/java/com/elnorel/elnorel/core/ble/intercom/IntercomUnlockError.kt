/*
 * Gives each BLE unlock failure a fixed errorCode string, so the coordinator can choose its retry
 * and analytics path by subclass.
 */
package com.elnorel.elnorel.core.ble.intercom

/** Errors from the BLE unlock path (including intercom); [errorCode] is reported to analytics. */
sealed class IntercomUnlockError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    abstract val errorCode: String
    
    class ConnectionFailed(message: String, cause: Throwable? = null) :
        IntercomUnlockError(message, cause) {
        override val errorCode = "connection_failed"
    }
    
    class GattRequestTimeout(message: String, cause: Throwable?) :
        IntercomUnlockError(message, cause) {
        override val errorCode = "gatt_request_timeout"
    }
    
    /**
     * The coordinator stops retrying only on this subclass; the other two lead to another attempt.
     */
    class AccessDenied(
        message: String,
        private val rawStatusJson: String?,
    ) : IntercomUnlockError(message) {
        override val errorCode = "access_denied"
    }

    companion object
}
