/*
 * Turns an access point into the credentials an intercom unlock needs, then runs a retried unlock
 * against one discovered BLE device. Callers first call resolveUnlockContext, and only on a
 * non-null IntercomContext pass it with a scanned device to unlockDiscoveredDevice. That hands off
 * to the private retry loop, which calls IntercomBleGattUnlockFlow.execute up to three times and
 * sends one analytics result per call. The coordinator keeps no state between calls.
 */
package com.elnorel.elnorel.core.ble.intercom

import android.content.Context
import androidx.preference.PreferenceManager
import analytics.DoorUnlockAnalytics
import com.elnorel.elnorel.core.ble.credential.BleCredentialStore
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import logging3.AppLogger
import rensatro.unlock.BleDevice
import rensatro.unlock.IntercomContext

/**
 * Orchestrates intercom BLE unlock: context resolution and GATT unlock execution.
 */
class IntercomBleCoordinator(
    private val appContext: Context,
    private val unlockFlow: IntercomBleGattUnlockFlow,
    private val bleCredentialStore: BleCredentialStore,
    private val logBleIntercomDoorUnlockUseCase: DoorUnlockAnalytics,
) {
    /**
     * Attempts to unlock a single intercom, calling [IntercomBleGattUnlockFlow.execute] up to 3 times
     * with a growing delay between attempts.
     *
     * If the firmware explicitly denies access, no retries are performed.
     *
     * @return [Result.success] with the unlock result on successful firmware response,
     *         or [Result.failure] with the BLE error from the final attempt.
     */
    private suspend fun unlockIntercom(
        bleAddress: String,
        tenantId: String,
        accessPointId: String,
        serverId: String,
        buildingKey: String,
        deviceName: String,
    ): Result<Any> {
        // Holds the latest attempt's result, so the failure returned and reported after the loop
        // is the third attempt's.
        var lastFailure: Result<Any>? = null
        repeat(3) { retryIndex ->
            val result = unlockFlow.execute(
                bleAddress = bleAddress,
                tenantId = tenantId,
                accessPointId = accessPointId,
                serverId = serverId,
                buildingKey = buildingKey,
            )
            lastFailure = result
            // Success is logged with the 1-based attempt number, so success on the second try
            // reports attempt 2.
            if (result.isSuccess) {
                logBleIntercomDoorUnlockUseCase.logDoorUnlockResult(
                    success = true,
                    deviceName = deviceName,
                    accessPointId = accessPointId,
                    attempt = retryIndex + 1,
                )
                return result
            }
            val err = result.exceptionOrNull()
            // A firmware denial is reported with its errorCode and returned at once, skipping both
            // the backoff wait and further attempts.
            if (err is IntercomUnlockError.AccessDenied) {
                AppLogger.coreLogger.logWarningMessage(
                    "IntercomBleCoordinator",
                    "unlockIntercom: firmware denied unlock; not retrying (${err.message})",
                )
                logBleIntercomDoorUnlockUseCase.logDoorUnlockResult(
                    success = false,
                    deviceName = deviceName,
                    accessPointId = accessPointId,
                    attempt = retryIndex + 1,
                    reason = err.errorCode,
                )
                return result
            }
            AppLogger.coreLogger.logWarningMessage(
                "IntercomBleCoordinator",
                "unlockIntercom attempt ${retryIndex + 1} failed: ${err?.message}",
            )
            // Backoff grows linearly from RETRY_DELAY: 400 ms after the first failure, 800 ms
            // after the second, and no wait after the third because the loop ends.
            if (retryIndex < 2) {
                delay(RETRY_DELAY * (retryIndex + 1))
            }
        }
        val failure = lastFailure?.exceptionOrNull()
        // Only IntercomUnlockError subclasses carry an errorCode; any other exception is reported
        // as gatt_request_timeout.
        val reason = if (failure is IntercomUnlockError) failure.errorCode else "gatt_request_timeout"
        // Attempt is fixed at 3 because this point is reached only after three failures, none of
        // them a denial.
        logBleIntercomDoorUnlockUseCase.logDoorUnlockResult(
            success = false,
            deviceName = deviceName,
            accessPointId = accessPointId,
            attempt = 3,
            reason = reason,
        )
        return lastFailure ?: Result.failure(IntercomUnlockError.ConnectionFailed("Intercom unlock failed"))
    }

    /** Returns intercom unlock context for the given access point, or null if unavailable. */
    suspend fun resolveUnlockContext(accessPoint: BmxAccessPoint): IntercomContext? {
        // The stored per-tenant key wins; the building's intercomBleDeviceKey is used only when
        // non-blank, and with neither key there is no context.
        val buildingKey = bleCredentialStore.readIntercomKeyForTenant(accessPoint.tenantId)
            ?: accessPoint.building?.intercomBleDeviceKey?.takeIf { it.isNotBlank() }
            ?: return null
        // The server id comes from the default shared preferences; a missing or empty value also
        // yields null.
        val registerId = PreferenceManager.getDefaultSharedPreferences(appContext)
            .getString("register_device_graphql_id_on_server", null)
            ?.takeIf { it.isNotEmpty() }
            ?: return null
        // Devices without a serial number are dropped and duplicates collapse, so serials X, null
        // and X give the set {X}.
        val serials = accessPoint.intercomDevices
            .mapNotNull { it.serialNumber }
            .toSet()
        if (serials.isEmpty()) {
            return null
        }
        return IntercomContext(
            buildingKey = buildingKey,
            serverId = registerId,
            serialNumbers = serials,
        )
    }

    /** Attempts an unlock on a single discovered device using the resolved intercom context. */
    suspend fun unlockDiscoveredDevice(
        point: BmxAccessPoint,
        intercomContext: IntercomContext,
        device: BleDevice,
    ): Result<Any> {
        // The label logged to analytics is the device name, or the BLE address when the name is
        // null or blank.
        return unlockIntercom(
            bleAddress = device.address,
            tenantId = point.tenantId,
            accessPointId = point.id,
            serverId = intercomContext.serverId,
            buildingKey = intercomContext.buildingKey,
            deviceName = device.name?.takeIf { it.isNotBlank() } ?: device.address,
        )
    }

    private companion object {
        /**
         * Base step of the linear backoff in unlockIntercom; after failed attempt n, the wait is n
         * times this value.
         */
        private val RETRY_DELAY = 400.toDuration(DurationUnit.MILLISECONDS)
    }
}
