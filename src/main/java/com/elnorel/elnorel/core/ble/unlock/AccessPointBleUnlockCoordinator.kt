/*
 * Unlocks an access point over BLE by picking whichever matching peripheral, intercom or RensaTro,
 * the device selector ranks nearer. scanAndUnlock first asks both coordinators for unlock
 * contexts: a null context drops that kind from matching and scanning, and two nulls fail at once.
 * It tries the proximity cache's snapshot first, then up to three scans with growing pauses,
 * running pickDevice on each device list. The chosen NearestDevice goes to unlockTarget, which
 * calls the matching coordinator inside the scanner's exclusive-access block. The target's
 * subclass also sets the DoorUnlockMethod reported in the outcome.
 */
package com.elnorel.elnorel.core.ble.unlock

import com.elnorel.elnorel.core.ble.intercom.IntercomBleCoordinator
import com.elnorel.elnorel.core.ble.scan.BleDeviceScanner
import com.elnorel.elnorel.core.ble.rensatro.RensatroBleCoordinator
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.ble.DoorUnlockMethod
import app.intercom.ble.IntercomScanner
import kotlinx.coroutines.delay
import logging3.AppLogger
import app.scan.DeviceSelector
import app.scan.SnapshotCache
import app.timing.Timeouts
import app.timing.RensatroScanFilter
import rensatro.unlock.BleDevice
import rensatro.unlock.IntercomContext
import rensatro.unlock.NearestDevice
import unlock.UnlockOutcome
import unlock.UnlockTargetResult
import rensatro.unlock.RensatroUnlockContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Picks the nearest matching BLE peripheral (intercom or RensaTro) for an access point and unlocks it.
 *
 */
class AccessPointBleUnlockCoordinator(
    private val bleDeviceScanner: BleDeviceScanner,
    private val intercomBleCoordinator: IntercomBleCoordinator,
    private val rensatroBleCoordinator: RensatroBleCoordinator,
    private val proximityDeviceCache: SnapshotCache,
) {

    /**
     * Finds a peripheral matching the access point, from the proximity cache or by scanning, and unlocks it.
     */
    suspend fun scanAndUnlock(accessPoint: BmxAccessPoint): UnlockOutcome {
        val intercomContext = intercomBleCoordinator.resolveUnlockContext(accessPoint)
        val rensatroContext = rensatroBleCoordinator.resolveUnlockContext(accessPoint)

        // With both contexts null, neither kind applies, so no scan starts and the outcome carries
        // no method.
        if (intercomContext == null && rensatroContext == null) {
            return UnlockOutcome(
                result = Result.failure(IllegalStateException("No eligible intercom or RensaTro BLE unlock")),
                method = null,
            )
        }

        // A null snapshot goes straight to scanning. A snapshot with no match only logs a message
        // and then also falls through to scanning.
        val cached = proximityDeviceCache.devicesIfFresh()
        if (cached != null) {
            val cachedTarget = pickDevice(cached, intercomContext, rensatroContext)
            if (cachedTarget != null) {
                // A cache hit is always logged as attempt 1.
                logPick(source = "cache", accessPointId = accessPoint.id, pick = cachedTarget, attempt = 1)
                return UnlockOutcome(
                    result = unlockTarget(accessPoint, intercomContext, rensatroContext, cachedTarget.target),
                    method = cachedTarget.target.toUnlockMethod(),
                )
            }

            AppLogger.coreLogger.logDebug(
                "AccessPointBleUnlockCoordinator",
                "Proximity cache present but no match for accessPointId=${accessPoint.id}; falling back to scanOnce",
            )
        }

        // Built once, outside the retry loop. With both contexts it holds the intercom scanner and
        // the RensaTro filter; with one context it holds only that entry.
        val scanFilters = scanFilters(intercomContext, rensatroContext)

        // attempt runs from 0 to 2. With two filters each scan gets MULTI_DEVICE_SCAN_WINDOW as
        // timeoutMillis, with one filter Duration.ZERO, while intervalMillis is SCAN_TIMEOUT on
        // every attempt.
        repeat(MAX_ATTEMPTS) { attempt ->
            val scanWindow = if (scanFilters.size > 1) MULTI_DEVICE_SCAN_WINDOW else Duration.ZERO

            // onUpdate answers true once the devices reported so far already yield a pick, using
            // the same matching rules applied to the returned list below.
            val devices = bleDeviceScanner.scanOnce(
                advertisementPolicies = scanFilters,
                intervalMillis = SCAN_TIMEOUT,
                timeoutMillis = scanWindow,
                onUpdate = { devices -> pickDevice(devices, intercomContext, rensatroContext) != null },
            )

            val target = pickDevice(devices, intercomContext, rensatroContext)
            if (target != null) {
                // The logged attempt is 1-based, so a hit on the second scan logs attempt=2.
                logPick(source = "scan", accessPointId = accessPoint.id, pick = target, attempt = attempt + 1)
                return UnlockOutcome(
                    result = unlockTarget(accessPoint, intercomContext, rensatroContext, target.target),
                    method = target.target.toUnlockMethod(),
                )
            }

            // Waits only between attempts: 1× RETRY_BACKOFF after the first, 2× after the second
            // and none after the third. A total miss therefore spends 3× the base timeout in
            // pauses on top of three scans.
            if (attempt < MAX_ATTEMPTS - 1) {
                delay(RETRY_BACKOFF * (attempt + 1))
            }
        }

        // Reached only after all scans found no match.
        return UnlockOutcome(
            result = Result.failure(IllegalStateException("No matching BLE peripheral for access point")),
            method = null,
        )
    }

    /**
     * The chosen target together with the nearest intercom and RensaTro devices it was picked from.
     */
    private data class PickResult(
        val target: NearestDevice,
        val intercomDevice: BleDevice?,
        val rensatroDevice: BleDevice?,
    )

    /**
     * The target's subclass decides the reported method: FirstCandidate gives BLE_INTERCOM and
     * SecondCandidate gives BLE_RENSATRO.
     */
    private fun NearestDevice.toUnlockMethod(): DoorUnlockMethod =
        when (this) {
            is NearestDevice.FirstCandidate -> DoorUnlockMethod.BLE_INTERCOM
            is NearestDevice.SecondCandidate -> DoorUnlockMethod.BLE_RENSATRO
        }

    private fun scanFilters(intercom: IntercomContext?, rensatro: RensatroUnlockContext?) =
        buildList {
            // Order follows the contexts: the intercom entry comes first when both are present.
            if (intercom != null) add(IntercomScanner)
            if (rensatro != null) add(RensatroScanFilter)
        }

    /**
     * Distances are computed only for this log line, each kind with its own fixed argument, and
     * are shown with two decimals. A missing device prints as null through string templating.
     */
    private fun logPick(source: String, accessPointId: String, pick: PickResult, attempt: Int) {
        AppLogger.coreLogger.logInfo(
            "AccessPointBleUnlockCoordinator",
            "scanAndUnlock picked ${pick.target::class.simpleName} source=$source accessPointId=$accessPointId attempt=$attempt " +
                "intercomDist=${pick.intercomDevice?.calculateDistance(-84)?.let { "%.2fm".format(it) }} " +
                "rensatroDist=${pick.rensatroDevice?.calculateDistance(-80)?.let { "%.2fm".format(it) }} " +
                "addr=${pick.target.device.address}",
        )
    }

    /**
     * Selects the nearest matching peripheral for the given unlock contexts.
     */
    private fun pickDevice(
        devices: List<BleDevice>,
        intercom: IntercomContext?,
        rensatro: RensatroUnlockContext?,
    ): PickResult? {
        // Intercoms are matched by address and RensaTro readers by advertised name against allowed
        // serials. A null context skips that kind.
        val intercomDevice = intercom?.let {
            DeviceSelector.nearestByAddress(devices, it.serialNumbers)
        }
        val rensatroDevice = rensatro?.let {
            DeviceSelector.nearestByName(devices, it.allowedSerials)
        }

        // pickNearer receives null for a kind that was skipped or not seen. A null result from it
        // means no candidate. Both raw devices are kept so logPick can report each distance.
        val nearestTarget = DeviceSelector.pickNearer(intercomDevice, rensatroDevice) ?: return null
        return PickResult(
            target = nearestTarget,
            intercomDevice = intercomDevice,
            rensatroDevice = rensatroDevice,
        )
    }

    private suspend fun unlockTarget(
        accessPoint: BmxAccessPoint,
        intercomContext: IntercomContext?,
        rensatroContext: RensatroUnlockContext?,
        target: NearestDevice,
    ): Result<UnlockTargetResult> = bleDeviceScanner.withExclusiveScanAccess {
        // The whole dispatch runs inside the scanner's withExclusiveScanAccess block, and the
        // Result that block yields is returned as is.
        when (target) {
            is NearestDevice.FirstCandidate -> {
                // pickDevice yields no device of a kind whose context is null, so this guard only
                // covers a mismatched call. It returns a failure from the block instead of
                // throwing.
                val intercom = intercomContext
                    ?: return@withExclusiveScanAccess Result.failure(
                        IllegalStateException("Intercom unlock target selected without intercom context"),
                    )
                // Result.map wraps a success as UnlockTargetResult.Intercom and passes a failure
                // through unchanged.
                intercomBleCoordinator.unlockDiscoveredDevice(accessPoint, intercom, target.device).map { intercomResult ->
                    UnlockTargetResult.Intercom(intercomResult)
                }
            }
            is NearestDevice.SecondCandidate -> {
                val rensatro = rensatroContext
                    ?: return@withExclusiveScanAccess Result.failure(
                        IllegalStateException("RensaTro unlock target selected without RensaTro context"),
                    )
                // Unlike the intercom path, the access point is not passed here. A failure again
                // passes through, and a success is wrapped as UnlockTargetResult.Rensatro.
                rensatroBleCoordinator.unlockDiscoveredDevice(rensatro, target.device).map { rensatroResult ->
                    UnlockTargetResult.Rensatro(value = rensatroResult)
                }
            }
        }
    }

    private companion object {
        /**
         * Passed as intervalMillis on every scan attempt.
         */
        private val SCAN_TIMEOUT = 3.seconds

        /**
         * Scan duration passed to the scanner when both an intercom and a RensaTro peripheral are expected.
         */
        private val MULTI_DEVICE_SCAN_WINDOW = 500.milliseconds
        /**
         * Number of scans after the cache check. It also caps the backoff multipliers at 1 and 2.
         */
        private val MAX_ATTEMPTS = 3

        /** Linear backoff derived from [Timeouts]: 1×, 2× the base timeout between attempts. */
        private val RETRY_BACKOFF = Timeouts.timeout
    }
}
