/*
 * Defines the closed set of connectivity failures, each a singleton with a numeric code from 1000
 * to 1007, a user-facing description and a recovery hint, all reported under the type
 * "Connectivity". The companion FACTORY wraps a chosen case in a DKErrorV2 together with a map of
 * context details, so callers receive a ready error instead of assembling one. Detail text is
 * built from a DeviceConnectivity value that is either passed in or fixed to BLE.
 */
package u3

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import t3.ErrorDetails

/**
 * Sealed, so every case is declared here and a `when` over ConnectivityError can be exhaustive
 * without an else branch.
 */
sealed class ConnectivityError(
    override val code: Int,
    override val description: String,
    override val recovery: String
) : ErrorDetails {

   /**
    * Declaration order does not follow code order (1001 comes before 1000), so look cases up by
    * name or code, never by position.
    */
   object ConnectionLostError : ConnectivityError(
        code = 1001,
        description = "The connection to the device was unexpectedly lost.",
        recovery = "Move closer to the device, and try reconnecting. If the problem persists, restart both the device and your phone."
    )

   object DeviceUnreachableError : ConnectivityError(
        code = 1000,
        description = "The device cannot be reached. It may be powered off, out of range, or not discoverable.",
        recovery = "Check that the device is powered on, within Bluetooth/WiFi range, and discoverable. Move closer if needed and try again."
    )

     object ConnectionTimeoutError : ConnectivityError(
        code = 1002,
        description = "The attempt to connect to the device timed out.",
        recovery = "Ensure the device is powered on and not busy. Move closer and try connecting again. Restart the app if needed."
    )

   object DeviceBusyError : ConnectivityError(
        code = 1003,
        description = "The device is currently busy and cannot process requests.",
        recovery = "Wait for the device to finish its current operation, then try again. If the device remains busy, restart the device."
    )

   object CommunicationError : ConnectivityError(
        code = 1004,
        description = "Failed to send or receive data with the device.",
        recovery = "Ensure the device is within range and has a stable connection. Retry the operation. If failure continues, restart both devices."
    )

   object UnsupportedDeviceError : ConnectivityError(
        code = 1005,
        description = "This device or its connection type is not supported by the application.",
        recovery = "Use a device and connection type officially supported by this application. Refer to the compatibility list in the documentation."
    )

   object ConnectionDisabledError : ConnectivityError(
        code = 1006,
        description = "A required connection service (Bluetooth, WiFi, etc.) is disabled.",
        recovery = "Go to your device's Settings and enable Bluetooth, WiFi, or other required services. Restart the app if necessary."
    )

    object SecureChannelError : ConnectivityError(
        code = 1007,
        description = "A secure channel is not able to establish between devices.",
        recovery = "Try to re-pair with the device."
    )

    companion object FACTORY {
        // Internal, so it is callable only from this module; the detail always names BLE, giving
        // "<BLE> connection lost" whatever transport was in use.
        internal fun connectionLost(): DKErrorV2 = DKErrorV2(
            ConnectionLostError,
            mapOf("description" to "${DeviceConnectivity.BLE} connection lost")
        )
        // The caller picks the transport, e.g. passing the BLE value yields the detail "<BLE> is
        // not enabled".
        fun connectionDisabled(connectivity: DeviceConnectivity): DKErrorV2 = DKErrorV2(
            ConnectionDisabledError,
            mapOf("description" to "$connectivity is not enabled")
        )
        // Passes null instead of a detail map, so this error carries no context beyond its code,
        // description and recovery text.
        fun communicationFailure(): DKErrorV2 = DKErrorV2(CommunicationError, null)
        // The caller's message is appended after the BLE value with one space between them.
        fun secureChannelFailure(message: String): DKErrorV2 = DKErrorV2(
            SecureChannelError,
            mapOf("description" to "${DeviceConnectivity.BLE} $message")
        )
        // Same case as unreachableWithMessage; this one takes the transport as a parameter and
        // uses fixed wording.
        fun deviceUnreachable(connectivity: DeviceConnectivity): DKErrorV2 = DKErrorV2(
            DeviceUnreachableError,
            mapOf("description" to "$connectivity is unreachable")
        )
        fun unreachableWithMessage(message: String): DKErrorV2 = DKErrorV2(
            DeviceUnreachableError,
            mapOf("description" to "${DeviceConnectivity.BLE} $message")
        )
    }

    /**
     * Declared after the companion but still set on each case, and every case reports the same
     * value.
     */
    override val type: String = "Connectivity"
}
