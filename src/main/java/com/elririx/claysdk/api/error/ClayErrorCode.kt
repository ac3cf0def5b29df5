package com.elririx.claysdk.api.error

/**
 * Enumerator used to represent Clay error type.
 */
enum class ClayErrorCode(val value: Int) {

    // SDK Error Codes
    /**
     * Represent any general connection error like unavailable server or service.
     */
    CONNECTION_GENERAL(400),

    /**
     * Represents a current process running.
     */
    PROCESS_ALREADY_RUNNING(401),

    /**
     * Represents an incorrect data has been attempted to use for digital key method.
     */
    INCORRECT_DIGITAL_KEY_DATA(402),

    /**
     * Bluetooth feature not supported error code; the Bluetooth feature is not supported on the device.
     */
    BLUETOOTH_NOT_SUPPORTED(403),

    /**
     * Bluetooth feature not enabled error code; the Bluetooth feature is not enabled on the device.
     */
    BLUETOOTH_FEATURE_NOT_ENABLED(404),

    /**
     * Bluetooth feature not initialized error code; the Bluetooth feature is not initialized on the device.
     */
    BLUETOOTH_FEATURE_NOT_INITIALIZED(405),

    /**
     * Disconnected GATT server error code; the connection with the GATT server has been lost or
     * terminated for some reason.
     */
    DISCONNECTED_GATT_SERVER(406),

    /**
     * Device operation canceled; a generic error code that can be used whenever a device operation has been canceled.
     */
    OPERATION_CANCELLED(407),

    /**
     * No service has been discovered during the service discovery operation.
     */
    NO_SERVICES_FOUND(409),

    /**
     * Timeout reached.
     */
    TIMEOUT_REACHED(410),

    /**
     * Invalid service characteristics.
     */
    INVALID_SERVICE_CHARACTERISTICS(411),

    /**
     * Invalid protocol version number.
     */
    INVALID_PROTOCOL_VERSION(412),

    /**
     * Invalid data received.
     */
    INVALID_DATA_RECEIVED(413),

    /**
     * Authentication failed.
     */
    AUTHENTICATION_FAILED(414),

    /**
     * Bluetooth not authorized.
     */
    BLUETOOTH_NOT_AUTHORIZED(415),

    /**
     * Bluetooth scanning.
     */
    BLUETOOTH_SCANNING(416),

    // Model Error Codes
    /**
     * Bluetooth Service Not Found
     */
    BLUETOOTH_SERVICE_NOT_FOUND(500),

    /**
     * Coarse location permission denied error code. The user has denied coarse location access to the device.
     */
    COARSE_LOCATION_PERMISSION_DENIED(501),

    /**
     * Coarse location not enabled error code. The coarse location is not enabled on the device.
     */
    COARSE_LOCATION_NOT_ENABLED(502),

    /**
     * HCE feature not available. The Host Card Emulation feature is not enabled on the device.
     */
    HCE_FEATURE_NOT_AVAILABLE(503),

    /**
     * Fine location permission denied. The user has denied fine location access to the device.
     */
    FINE_LOCATION_PERMISSION_DENIED(504),

    /**
     * Fine location not enabled. The fine location is not enabled on the device.
     */
    FINE_LOCATION_NOT_ENABLED(505),

    /**
     * BLE scan feature not enabled; Bluetooth SCAN not granted.
     */
    BLUETOOTH_SCAN_NOT_ENABLED(506),

    /**
     * BLE connect feature not enabled; Bluetooth CONNECT not granted.
     */
    BLUETOOTH_CONNECT_NOT_ENABLED(507),

    /**
     * Internal error.
     */
    INTERNAL_ERROR(999),

    /**
     * Invalid API Public Key
     */
    INVALID_API_PUBLIC_KEY(1000),

    /**
     * Empty API Public Key
     */
    EMPTY_API_PUBLIC_KEY(1001),

    /**
     * Invalid Private Key
     */
    INVALID_PRIVATE_KEY(1002),

    /**
     * Private Key is NULL
     */
    PRIVATE_KEY_IS_NULL(1003),

    /**
     * Private Key is empty
     */
    PRIVATE_KEY_IS_EMPTY(1004),

    /**
     * Invalid Base64 encoded digital key.
     */
    INVALID_BASE64_DIGITAL_KEY(1005),

    /**
     * Invalid digital key.
     */
    INVALID_DIGITAL_KEY(1006),

    /**
     * Digital Key decryption exception.
     */
    DIGITAL_KEY_DECRYPT_FAILED(1007),

    /**
     * The initialization of the Justin BLE class has failed.
     */
    JUSTIN_BLE_INITIALIZATION(1008);

    /**
     * Lookup relies on each `value` being unique. With duplicates, forInt would return the first
     * match in declaration order.
     */
    companion object {

        /**
         * Returns the corresponding ClayErrorCode type by the error code.
         */
        fun forInt(errorCode: Int): ClayErrorCode {
            // This is a linear scan over all constants. values() builds a new array on every call.
            for (type in values()) {
                if (type.value == errorCode) {
                    return type
                }
            }
            // Unknown codes fall back to INTERNAL_ERROR. For example, forInt(408) and forInt(0)
            // both return it, and so does forInt(999). A caller therefore cannot tell an unmapped
            // code from a real internal error.
            return INTERNAL_ERROR
        }

        /**
         * Method that returns the message of the error corresponding to the error codes.
         */
        fun message(errorCode: ClayErrorCode): String {
            // Only codes 999 to 1008 have a message. Every SDK code (400 to 416) and model code
            // (500 to 507) falls through to the empty string, so callers should not rely on a
            // non-empty text.
            return when (errorCode) {
                INTERNAL_ERROR -> {
                    "An internal error has occurred."
                }
                INVALID_API_PUBLIC_KEY -> {
                    "API Public Key is invalid."
                }
                EMPTY_API_PUBLIC_KEY -> {
                    "API Public Key is empty."
                }
                INVALID_PRIVATE_KEY -> {
                    "Private Key is invalid."
                }
                PRIVATE_KEY_IS_NULL -> {
                    "Private Key is null."
                }
                PRIVATE_KEY_IS_EMPTY -> {
                    "Private Key is empty."
                }
                INVALID_BASE64_DIGITAL_KEY -> {
                    "BASE-64 encoding is invalid."
                }
                INVALID_DIGITAL_KEY -> {
                    "Invalid Digital Key."
                }
                DIGITAL_KEY_DECRYPT_FAILED -> {
                    "Digital Key decryption error"
                }
                // This is the only message that suggests a remedy, pointing at missing permissions
                // as the likely cause.
                JUSTIN_BLE_INITIALIZATION -> {
                    "Justin BLE couldn't be initialized. Please check if you're using all the necessary permissions"
                }
                else -> {
                    ""
                }
            }
        }
    }
}
