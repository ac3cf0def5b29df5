/*
 * Reports the locks currently seen over BLE as a stream of outputs. It first checks that a user id
 * is configured, then starts a scan on the IO dispatcher. It then collects the kit's lock
 * publisher and turns each batch into one output holding models for locks that already have
 * advertising data. Collection stops after timeoutMs, and errors during collection are logged
 * rather than emitted.
 */
package com.assaabloy.partner_sdk.internal.implementation

import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.partner_sdk.external.error.UniteException
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import app.flow.ops.CheckLockInRangeOutput
import app.flow.ops.FlowOperation
import app.flow.ops.LockInRangeRequest
import app.notification.BleAdvertisingData
import app.jalnoto.Lock2
import pelvovio.PelvoVioModel
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.timeout
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CheckLockInRangeUseCaseImpl(private val uniteSmartDeviceKit: UniteSmartDeviceKit) : FlowOperation {

    companion object {}

    /**
     * This is a cold flow, so each collection reads the user id again and starts a new scan.
     */
    override suspend fun execute(request: LockInRangeRequest): Flow<CheckLockInRangeOutput> = flow {
        val userId = uniteSmartDeviceKit.configuration.userId

        // An empty user id ends the flow without scanning, after one output that carries
        // USER_ID_NOT_AVAILABLE and no lock list.
        if (userId.isEmpty()) {
            Logger.error("Check lock in range failed - reason userId is null")
            emit(CheckLockInRangeOutput(error = UniteException(UniteError.USER_ID_NOT_AVAILABLE)))
            return@flow
        }

        Logger.debug("Start scanning BLE again")
        startScan()

        // This bounds the whole collection by timeoutMs. When that time runs out, collection is
        // cancelled and the flow completes normally with no error output.
        withTimeoutOrNull(request.timeoutMs) {
            // The timeout operator also fails if timeoutMs passes between non-empty batches, and
            // catch then logs that failure (or any upstream error) and ends the stream quietly.
            // For example, a batch of three locks where one lacks advertising data emits two
            // models, while a batch where none has data emits nothing.
            uniteSmartDeviceKit.locksPublisher
                .mapNotNull { locks ->
                    val lockModelList = locks.mapNotNull { lock ->
                        buildLockInRange(lock)
                    }
                    if (lockModelList.isNotEmpty()) {
                        CheckLockInRangeOutput(listLockScanned = lockModelList)
                    } else {
                        null
                    }
                }
                .timeout(request.timeoutMs.toDuration(DurationUnit.MILLISECONDS))
                .catch { error: Throwable ->
                    Logger.error("Collect lock, error: $error")
                }
                .collect { data ->
                    emit(data)
                }
        }
    }

    /**
     * Builds a [PelvoVioModel] from a [Lock2] using its current advertising data.
     *
     * Returns `null` when the lock has no [BleAdvertisingData] yet, so that a stale
     * `isActivated` state is not reported.
     */
    private fun buildLockInRange(lock: Lock2, isLockInRange: Boolean = true): PelvoVioModel? {
        val advertisingData = lock.getCurrentState() as? BleAdvertisingData
        if (advertisingData == null) {
            Logger.warn("Lock ${lock.id} has no BLE advertising data yet — skipping to avoid stale isActivated state")
            return null
        }

        // inRange comes from the parameter, which defaults to true. isActivated and
        // isLockProgrammed are true only when operatingMode and programmingStatus() equal 0.
        // isPaired is the negation of isReady().
        return PelvoVioModel(
            id = lock.id,
            isPaired = !lock.isReady(),
            isActivated = advertisingData.operatingMode == 0,
            inRange = isLockInRange,
            isLockProgrammed = advertisingData.programmingStatus() == 0
        )
    }

    /**
     * Any Exception here is logged and not rethrown, so execute goes on to collect the publisher
     * whether or not scanning began.
     */
    private suspend fun startScan() {
        try {
            Logger.debug("Initializing Bluetooth scanner")
            withContext(Dispatchers.IO) {
                uniteSmartDeviceKit.startScan()
            }

            Logger.debug("Bluetooth scan started successfully")
        } catch (e: Exception) {
            Logger.exception(e, "Failed to start Bluetooth scan ${e.message}")
        }
    }
}
