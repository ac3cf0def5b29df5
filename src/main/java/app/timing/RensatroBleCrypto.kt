/*
 * Prepares RensaTro BLE data: hex key strings plus an encoded device id become credentials, and
 * scan records are checked for, and cut to, the service data under one fixed service UUID.
 * Malformed hex is logged, reported and turned into null rather than an exception.
 */
package app.timing

import android.bluetooth.le.ScanRecord
import android.os.ParcelUuid
import analytics.events.ErrorUtils
import bluetooth.DeviceIdEncoder
import logging3.AppLogger
import api.BleCredentials
import java.util.Locale
import java.util.UUID

object RensatroBleCrypto {
    private val SERVICE_UUID: UUID = UUID.fromString("3420D81A-AF2C-11E5-BF7F-FEFF819CDC9F")
    private val SERVICE_PARCEL_UUID = ParcelUuid(SERVICE_UUID)

    private const val SERVICE_DATA_LENGTH = 8

    /**
     * Example: " 0A1b " trims and lowercases to "0a1b", giving bytes 0x0A and 0x1B; null, empty or
     * odd-length input returns null before any parsing.
     */
    private fun hexDecode(s: String?): ByteArray? {
        val clean = s?.trim()?.lowercase() ?: return null
        if (clean.isEmpty() || clean.length % 2 != 0) return null
        return runCatching {
            val out = ByteArray(clean.length / 2)
            for (i in out.indices) {
                val j = i * 2
                out[i] = clean.substring(j, j + 2).toInt(16).toByte()
            }
            out
        }.getOrElse {
            AppLogger.coreLogger.logWarningMessage("RensatroBleCrypto", "RensaTro hexDecodeBytes failed: ${it.message}")
            ErrorUtils.reportError(it, "RensatroBleCrypto")
            null
        }
    }

    fun buildCredentials(
        rensatroBleKey: String?,
        rensatroBleKeyIndex: String?,
        backendDeviceGraphQlId: String,
    ): BleCredentials? {
        val deviceId = DeviceIdEncoder.deviceIdToBytes(backendDeviceGraphQlId, truncate = false) ?: return null
        val aes = hexDecode(rensatroBleKey) ?: return null
        // The index must decode to exactly 16 bytes, while the key only needs to be valid hex; any
        // failed piece returns null.
        val salt = hexDecode(rensatroBleKeyIndex)?.takeIf { it.size == 16 } ?: return null
        return BleCredentials(aes, salt, deviceId)
    }

    fun getServiceUuid(): UUID = SERVICE_UUID

    fun hasServiceData(record: ScanRecord?): Boolean {
        val data = record?.getServiceData(SERVICE_PARCEL_UUID) ?: return false
        if (data.size < SERVICE_DATA_LENGTH) return false
        return true
    }

    fun extractServiceDataHex(record: ScanRecord?): String? {
        val data = record?.getServiceData(SERVICE_PARCEL_UUID) ?: return null
        return serviceDataToHex(data)
    }

    fun serviceDataToHex(data: ByteArray?): String? {
        if (data == null || data.size < SERVICE_DATA_LENGTH) return null
        // Longer data is cut to its first 8 bytes, giving 16 hex characters.
        return bytesToHex(data, SERVICE_DATA_LENGTH)
    }

    fun bytesToHex(bytes: ByteArray, length: Int): String {
        require(length in 1..bytes.size)
        return buildString(length * 2) {
            for (i in 0 until length) {
                // Masking with 0xFF stops sign extension, so byte -1 prints as "FF"; bytes 0x0A,
                // 0xFF give "0AFF".
                append(String.format(Locale.US, "%02X", bytes[i].toInt() and 0xFF))
            }
        }
    }
}
