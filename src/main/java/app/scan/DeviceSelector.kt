/*
 * Chooses the device to unlock from a scan. Each lookup keeps only devices with a usable RSSI
 * whose identity is in the allowed set, then takes the one with the smallest computed distance,
 * where a null distance counts as farthest. Matching on the advertised name also requires the
 * model prefix and uses -84 for the distance calculation. Matching on the reader serial uses -80,
 * and pickNearer compares its two candidates with those same values.
 */
package app.scan

import app.intercom.ble.IntercomBleIds
import rensatro.unlock.BleDevice
import rensatro.unlock.NearestDevice

/** Picks the nearest allowed device, or the nearer of two candidates. */
internal object DeviceSelector {
    fun nearestByAddress(scanned: List<BleDevice>, allowedSerialNames: Set<String>): BleDevice? {
        // An empty allowed set returns null at once, before any filtering.
        if (allowedSerialNames.isEmpty()) return null
        return scanned
            .filter { ProximityFilter.isValidRssi(it.rssi) && IntercomBleIds.matchesModelPrefix(it.name) && it.name in allowedSerialNames }
            .minByOrNull { it.calculateDistance(-84) ?: Double.MAX_VALUE }
    }

    fun nearestByName(scanned: List<BleDevice>, allowedSerials: Set<String>): BleDevice? {
        // Only the scanned serial is trimmed and uppercased, so allowedSerials must already hold
        // trimmed uppercase values for any match.
        if (allowedSerials.isEmpty()) return null
        return scanned
            .filter { device ->
                ProximityFilter.isValidRssi(device.rssi) &&
                    device.rensatroReaderSerialHex?.trim()?.uppercase() in allowedSerials
            }
            .minByOrNull { it.calculateDistance(-80) ?: Double.MAX_VALUE }
    }

    /**
     * A single non-null candidate wins outright. When two candidates are equally distant, for
     * example both at 2.0, the strict comparison yields SecondCandidate.
     */
    fun pickNearer(first: BleDevice?, second: BleDevice?): NearestDevice? = when {
        first == null && second == null -> null
        first == null -> NearestDevice.SecondCandidate(second!!)
        second == null -> NearestDevice.FirstCandidate(first)
        (first.calculateDistance(-84) ?: Double.MAX_VALUE) < (second.calculateDistance(-80) ?: Double.MAX_VALUE) ->
            NearestDevice.FirstCandidate(first)
        else -> NearestDevice.SecondCandidate(second)
    }
}
