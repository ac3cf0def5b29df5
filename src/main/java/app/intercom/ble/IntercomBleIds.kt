/*
 * Central table of the BLE identifiers the intercom code uses: GATT characteristic UUIDs, the
 * notification descriptor UUID and the advertised-name prefixes of supported models. The scanner
 * filters on challengeUuid and checks names with matchesModelPrefix, and every other value is
 * exposed through a read-only getter.
 */
package app.intercom.ble

import java.util.UUID

object IntercomBleIds {

    private val MODEL_PREFIXES = listOf(
        "M108-",
        "M112-",
        "MP108-",
        "MP112-"
    )

    private val CHALLENGE_UUID: UUID = UUID.fromString("504e0001-3367-4541-a73d-251d389300e2")
    private val CHALLENGE_FALLBACK_UUID: UUID = UUID.fromString("12345678-1234-5678-1234-56789abcdef1")

    private val STATUS_UUID: UUID = UUID.fromString("504e0002-3367-4541-a73d-251d389300e2")
    private val STATUS_FALLBACK_UUID: UUID = UUID.fromString("12345678-1234-5678-1234-56789abcdef3")

    private val REQUEST_UNLOCK_UUID: UUID = UUID.fromString("504e0004-3367-4541-a73d-251d389300e2")

    private val STATUS_NOTIFY_UUID: UUID = UUID.fromString("504e0003-3367-4541-a73d-251d389300e2")

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor UUID, which is written to
     * turn notifications on for a characteristic.
     */
    val clientConfigUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    // --- Public Accessors ---------------------------------------------------------------------------------------------------------

    val challengeUuid: UUID
        get() = CHALLENGE_UUID

    val statusUuid: UUID
        get() = STATUS_UUID

    val requestUnlockUuid: UUID
        get() = REQUEST_UNLOCK_UUID

    /**
     * Backed by STATUS_NOTIFY_UUID, which is distinct from statusUuid.
     */
    val commandUuid: UUID
        get() = STATUS_NOTIFY_UUID

    /**
     * The prefix test is case-sensitive: "MP108-X" matches, while "mp108-x" and an empty name do
     * not.
     */
    fun matchesModelPrefix(name: String): Boolean = MODEL_PREFIXES.any { name.startsWith(it) }


}
