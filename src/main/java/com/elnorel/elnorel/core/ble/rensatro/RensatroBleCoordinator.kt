/*
 * Builds the inputs for a RensaTro unlock and then unlocks one scanned reader over Bluetooth GATT,
 * retrying on failure. resolveUnlockContext runs first: it gathers the credential blob, kmd,
 * registered device id and allowed reader serials into a RensatroUnlockContext, or returns null if
 * any are missing. unlockDiscoveredDevice then takes that context and a scanned BleDevice, turns
 * the address into an Android BluetoothDevice and passes both to unlockRensatro. unlockRensatro
 * calls the injected flow up to three times, waiting longer after each failure. It records one
 * analytics event for each outcome.
 */
package com.elnorel.elnorel.core.ble.rensatro

import analytics.RensatroAnalytics
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.preference.PreferenceManager
import app.timing.Timeouts
import com.elnorel.elnorel.core.ble.credential.BleCredentialStore
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import java.util.Locale
import kotlinx.coroutines.delay
import logging3.AppLogger
import rensatro.unlock.BleDevice
import rensatro.unlock.RensatroUnlockContext
import rensatro.unlock.RensatroUnlockResult

/**
 * Resolves RensaTro credentials and performs the BLE GATT unlock.
 */
class RensatroBleCoordinator(
    private val appContext: Context,
    private val unlockFlow: RensatroBleUnlockFlow,
    private val bleCredentialStore: BleCredentialStore,
    private val logBleRensatroTransactionUseCase: RensatroAnalytics,
) {

    /**
     * A null result means no unlock should be tried: a credential, the device id or every reader
     * serial is missing.
     */
    suspend fun resolveUnlockContext(accessPoint: BmxAccessPoint): RensatroUnlockContext? {
        val tenantId = accessPoint.tenantId
        // Stored tenant values win; the building's non-blank values are the fallback.
        val blob =
            bleCredentialStore.readRensatroEncryptedCredentialBlobForTenant(tenantId)
                ?: accessPoint.building?.rensatroEncryptedCredentialBlob?.takeIf { it.isNotBlank() }
        val kmd =
            bleCredentialStore.readRensatroKmdForTenant(tenantId)
                ?: accessPoint.building?.rensatroKmd?.takeIf { it.isNotBlank() }
        // The stored-to-building fallback only fires on null, so a blank stored value is not
        // replaced and ends here with null.
        if (blob.isNullOrBlank() || kmd.isNullOrBlank()) return null
        // An empty stored id is treated the same as a missing one.
        val gqlDeviceId =
            PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString("register_device_graphql_id_on_server", null)
                ?.takeIf { it.isNotEmpty() } ?: return null
        // Entries are trimmed, blanks are dropped and the rest are upper-cased with Locale.ROOT,
        // so " ab12 " and "AB12" collapse to the single entry "AB12" whatever the device locale.
        val allowedSerials =
            accessPoint.cloudBasedAccessControllerReaderSerialNumbers
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .map { it.uppercase(Locale.ROOT) }
                .toSet()
        if (allowedSerials.isEmpty()) return null
        return RensatroUnlockContext(
            encryptedCredentialBlob = blob,
            kmd = kmd,
            gqlDeviceId = gqlDeviceId,
            allowedSerials = allowedSerials,
        )
    }

    suspend fun unlockDiscoveredDevice(
        unlockContext: RensatroUnlockContext,
        device: BleDevice,
    ): Result<RensatroUnlockResult> {
        // A scan result with no parsed serial fails at once as ConnectionFailed, before any
        // Bluetooth system service is touched.
        val serial = device.rensatroReaderSerialHex
        if (serial == null) {
            return Result.failure(RensatroTransferError.ConnectionFailed("Missing RensaTro serial on scan result"))
        }
        // A missing BluetoothManager or a null adapter both lead to the same ConnectionFailed
        // result.
        val btManager = appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter = btManager?.adapter
        val btDevice =
            adapter?.getRemoteDevice(device.address) ?: return Result.failure(
                RensatroTransferError.ConnectionFailed("BluetoothManager unavailable")
            )

        // When calculateDistance returns null, the distance is logged as NaN, which formats as
        // "NaNm".
        AppLogger.coreLogger.logInfo(
            TAG,
            "unlockDiscoveredDevice addr=${device.address} rssi=${device.rssi} dist=${"%.2fm".format(device.calculateDistance(-80) ?: Double.NaN)} serial=$serial",
        )

        return unlockRensatro(
            encryptedCredentialBlob = unlockContext.encryptedCredentialBlob,
            kmd = unlockContext.kmd,
            serial = serial,
            device = btDevice,
            gqlDeviceId = unlockContext.gqlDeviceId,
        )
    }

    /**
     * Returns the first successful flow result. Success is logged to analytics with its 1-based
     * attempt number. Failure is logged once, after all attempts, with the attempt fixed at the
     * maximum.
     */
    private suspend fun unlockRensatro(
        encryptedCredentialBlob: String,
        kmd: String,
        serial: String,
        device: BluetoothDevice,
        gqlDeviceId: String,
    ): Result<RensatroUnlockResult> {
        var lastResult: Result<RensatroUnlockResult>? = null

        // attempt counts from zero, so the logs and the analytics add one to it.
        repeat(MAX_GATT_ATTEMPTS) { attempt ->
            AppLogger.coreLogger.logInfo(
                TAG,
                "unlockRensatro GATT attempt=${attempt + 1}/$MAX_GATT_ATTEMPTS serial=$serial",
            )
            val result = unlockFlow.execute(encryptedCredentialBlob, kmd, serial, device, gqlDeviceId)
            lastResult = result
            if (result.isSuccess) {
                logBleRensatroTransactionUseCase.logTransactionResult(
                    success = true,
                    serialNumber = serial,
                    attempt = attempt + 1,
                )
                return result
            }
            val lastError = result.exceptionOrNull()
            AppLogger.coreLogger.logWarningMessage(
                TAG,
                "unlockRensatro attempt ${attempt + 1} failed: ${lastError?.message}",
            )
            // Back off before the next attempt, growing with the attempt number.
            if (attempt < MAX_GATT_ATTEMPTS - 1) {
                // With three attempts, the wait is Timeouts.timeout after the first failure and
                // twice that after the second. No wait follows the last attempt.
                delay(Timeouts.timeout * (attempt + 1))
            }
        }

        // Any failure that is not a RensatroTransferError is logged as connection_failed.
        val lastError = lastResult?.exceptionOrNull() as? RensatroTransferError
            ?: RensatroTransferError.ConnectionFailed("RensaTro unlock failed")
        logBleRensatroTransactionUseCase.logTransactionResult(
            success = false,
            serialNumber = serial,
            attempt = MAX_GATT_ATTEMPTS,
            reason = lastError.code,
        )
        // The caller gets the flow's original failure, which may not be a RensatroTransferError,
        // while the log carries the mapped code.
        return lastResult ?: Result.failure(lastError)
    }

    private companion object {
        private const val TAG = "RensatroBleCoordinator"
        private const val MAX_GATT_ATTEMPTS = 3
    }
}
