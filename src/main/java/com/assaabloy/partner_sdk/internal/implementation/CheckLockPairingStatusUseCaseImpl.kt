/*
 * Checks whether a lock with a given ID is paired by waiting on the kit's lock publisher until
 * that lock appears with advertising data, then reading its readiness and current state. execute
 * first requires a non-empty configured user ID, then hands off to checkLockWithRetry, which
 * bounds the wait with a timeout. A missing user ID, a timeout or another exception becomes a
 * failed Result. Coroutine cancellation is rethrown.
 */
package com.assaabloy.partner_sdk.internal.implementation

import app.notification.BleAdvertisingData
import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.partner_sdk.external.error.UniteException
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import u3.GeneralError
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import logging.Logger
import pelvovio.PelvoVioModel
import app.flow.ops.CheckLockPairingRequest
import app.flow.ops.CheckLockPairingOperation as CheckLockPairingStatusUseCase
import app.flow.ops.PairingStatusResult

class CheckLockPairingStatusUseCaseImpl(
    private val uniteSmartDeviceKit: UniteSmartDeviceKit
) : CheckLockPairingStatusUseCase {

    companion object {
        /**
         * Timeout in milliseconds (15 seconds) for the whole publisher scan, not per emission.
         */
        private const val DEFAULT_TIMEOUT = 15000L
    }

    override suspend fun execute(params: CheckLockPairingRequest): Result<PairingStatusResult> {
        val lockId = params.lockId

        // Returns before any scanning, so no wait happens when the user ID is empty.
        if (uniteSmartDeviceKit.configuration.userId.isEmpty()) {
            Logger.debug("Failed to check lock pairing status for lock ID: $lockId - reason userId is null")
            return Result.failure(UniteException(UniteError.USER_ID_NOT_AVAILABLE))
        }

        Logger.info("Checking pairing status for lock ID: $lockId")

        return checkLockWithRetry(lockId)
    }

    private suspend fun checkLockWithRetry(lockId: String): Result<PairingStatusResult> {
        return try {
            Logger.verbose("Start fetching lock with ID: %s", lockId)

            // Waits for the lock with the given ID to show up with advertising data, or gives null on timeout
            val lock = withTimeoutOrNull(DEFAULT_TIMEOUT) {
                uniteSmartDeviceKit.locksPublisher
                    .mapNotNull { locks -> locks.find { it.id == lockId } }
                    .first { lock ->
                        val advertisingData = lock.getChannelFlow().firstOrNull()
                        if (advertisingData != null) {
                            Logger.verbose("Found lock with ID: %s, BLE data: %s", lock.id, advertisingData)
                        }
                        advertisingData != null
                    }
            }
            Logger.verbose("Finished fetching lock. Result: %s", lock)

            if (lock == null) {
                Logger.debug("Lock with ID $lockId not found within timeout: $DEFAULT_TIMEOUT")
                return Result.failure(GeneralError.FACTORY.deviceNotFound(lockId))
            }
            val id = lock.id
            // isReady() is read twice, here for logging and again in the model, so both values
            // come from separate calls.
            val isPairable = lock.isReady()
            val advertisingData = (lock.getCurrentState() as? BleAdvertisingData)

            Logger.verbose(
                """
                    lock successfully:
                    - lock.id: $id
                    - lock.isPairable: $isPairable
                    - lock.bleAdvertisedData.operatingMode: ${advertisingData?.operatingMode}
                    """.trimIndent())
            // Paired is the inverse of ready. Activated needs the current state to be
            // BleAdvertisingData with operatingMode exactly 0. Any other state type yields null,
            // which is not 0, so it gives false.
            val model = PelvoVioModel(
                id = lock.id,
                isPaired = !lock.isReady(),
                isActivated = (lock.getCurrentState() as? BleAdvertisingData)?.operatingMode == 0
            )

            Logger.info("Lock pairing status: id=${model.id}, isPaired=${model.isPaired}, isActivated=${model.isActivated}")

            Result.success(
                PairingStatusResult(
                    lockModel = model
                )
            )
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not turned into a failure. The timeout's own
            // cancellation is absorbed inside withTimeoutOrNull and never reaches here.
            throw e
        } catch (e: Exception) {
            Logger.debug("Failed to check lock pairing status for lock ID: $lockId after retries or timeout: $e")
            // Errors such as the publisher completing with no match, where first throws, get the
            // same deviceNotFound as a timeout.
            Result.failure(GeneralError.FACTORY.deviceNotFound(lockId))
        }
    }
}
