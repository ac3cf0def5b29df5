package app.scan

import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxIntercomDevice
import rensatro.unlock.BleDevice

object ProximityFilter {
    // 127 marks a reading without a usable RSSI value.
    fun isValidRssi(rssi: Int?): Boolean {
        return rssi != null && rssi != 127
    }

    /**
     * A distance of exactly 10.0 still counts as nearby.
     */
    private fun isNearby(distance: Double): Boolean {
        return distance <= 10.0
    }

    private fun BmxAccessPoint.hasDevices(): Boolean = hasBleAccess() && intercomDevices.isNotEmpty()

    /**
     * Only BLE-enabled access points with at least one intercom device count; duplicate ids
     * collapse into one.
     */
    fun idsWithDevices(accessPoints: List<BmxAccessPoint>): Set<String> {
        return accessPoints
            .asSequence()
            .filter { it.hasDevices() }
            .map { it.id }
            .toSet()
    }

    /** Ids of access points that have at least one non-blank reader serial configured. */
    fun idsWithSerials(accessPoints: List<BmxAccessPoint>): Set<String> {
        return accessPoints
            .asSequence()
            .filter { ap -> ap.hasBleAccess() && ap.cloudBasedAccessControllerReaderSerialNumbers.any { it.isNotBlank() } }
            .map { it.id }
            .toSet()
    }

    /** Union of device-configured and reader-serial-configured access points. */
    fun eligibleIds(accessPoints: List<BmxAccessPoint>): Set<String> =
        idsWithDevices(accessPoints) + idsWithSerials(accessPoints)

    /**
     * Maps access point id -> nearest BLE distance for scanned devices whose name
     * matches a device configured on that access point.
     */
    fun distancesByDeviceId(
        accessPoints: List<BmxAccessPoint>,
        scannedDevices: List<BleDevice>,
    ): Map<String, Double> {
        val apsWithDevices = idsWithDevices(accessPoints)
        if (apsWithDevices.isEmpty()) return emptyMap()
        // An access point gets an entry only when a scanned device matches by name, has a valid
        // RSSI and yields a distance. Configured devices with a null serial number never match.
        return accessPoints
            .asSequence()
            .filter { it.id in apsWithDevices }
            .mapNotNull { ap ->
                val allowed = ap.intercomDevices
                    .mapNotNull { device -> device.serialNumber }
                    .toSet()
                scannedDevices
                    .asSequence()
                    .filter { d -> d.name in allowed && isValidRssi(d.rssi) }
                    .mapNotNull { it.calculateDistance(-84) }
                    .minOrNull()
                    ?.let { ap.id to it }
            }
            .toMap()
    }

    /**
     * Blank serials are dropped and the rest trimmed and uppercased, matching how the scanned
     * reader serial is normalized before comparison.
     */
    private fun BmxAccessPoint.normalizedSerials(): Set<String> =
        cloudBasedAccessControllerReaderSerialNumbers
            .mapNotNull { serial -> serial.trim().takeIf { it.isNotEmpty() }?.uppercase() }
            .toSet()

    /**
     * Maps access point id -> nearest BLE distance for scanned devices whose reader
     * serial matches one of the access point's configured reader serials.
     */
    fun distancesBySerial(
        accessPoints: List<BmxAccessPoint>,
        scannedDevices: List<BleDevice>,
    ): Map<String, Double> {
        val apsWithSerials = idsWithSerials(accessPoints)
        if (apsWithSerials.isEmpty()) return emptyMap()
        return accessPoints
            .asSequence()
            .filter { it.id in apsWithSerials }
            .mapNotNull { ap ->
                val allowed = ap.normalizedSerials()
                scannedDevices
                    .asSequence()
                    .filter { device ->
                        isValidRssi(device.rssi) &&
                            device.rensatroReaderSerialHex?.trim()?.uppercase() in allowed
                    }
                    .mapNotNull { it.calculateDistance(-80) }
                    .minOrNull()
                    ?.let { ap.id to it }
            }
            .toMap()
    }

    /** Merges both distance maps, keeping the smaller distance per access point. */
    fun combinedDistances(
        accessPoints: List<BmxAccessPoint>,
        scannedDevices: List<BleDevice>,
    ): Map<String, Double> {
        val byName = distancesByDeviceId(accessPoints, scannedDevices)
        val bySerial = distancesBySerial(accessPoints, scannedDevices)
        // Ids from the name path keep their order, and ids found only by serial are appended after
        // them.
        val combined = LinkedHashMap<String, Double>()
        byName.forEach { (id, d) -> combined[id] = d }
        // With no name-path distance the serial distance is used as is; 3.2 by name and 2.7 by
        // serial keep 2.7.
        bySerial.forEach { (id, d) -> combined[id] = minOf(combined[id] ?: d, d) }
        return combined
    }

    /**
     * Tracks which access points stay nearby across scan updates, so short BLE gaps
     * do not drop an access point right away.
     *
     * Enters range when seen within 10 m and either within 1.5 m or on at least one
     * consecutive update. Leaves range after 12 s without a sighting within 10 m.
     */
    class ProximityTracker(
        private val clock: () -> Long = { System.currentTimeMillis() },
    ) {
        private data class ProximityEntry(
            var lastWithinDistanceAtMs: Long = 0L,
            var lastDistance: Double? = null,
            var consecutiveWithinDistance: Int = 0,
            var inRange: Boolean = false,
        )

        // Only ids passed as eligible get an entry. Removing an id drops its state, so if it
        // returns it starts over with no streak and no grace period.
        private val entries = mutableMapOf<String, ProximityEntry>()

        fun reset() {
            entries.clear()
        }

        /**
         * Updates tracked sightings from the latest merged distance snapshot.
         * @param eligibleAccessPointIds access points with known BLE identifiers (serial or device name)
         * @param rawSightings distances of access points seen in the current scan
         * @return ids that are currently in range
         */
        fun update(
            eligibleAccessPointIds: Set<String>,
            rawSightings: Map<String, Double>,
        ): Set<String> {
            // One clock read per update, so every id is checked against the same timestamp.
            val now = clock()
            val active = mutableSetOf<String>()

            for (id in eligibleAccessPointIds) {
                // Sightings for ids outside the eligible set are ignored.
                val state = entries.getOrPut(id) { ProximityEntry() }
                val distance = rawSightings[id]

                if (distance != null && ProximityFilter.isNearby(distance)) {
                    state.lastWithinDistanceAtMs = now
                    state.lastDistance = distance
                    state.consecutiveWithinDistance++
                    if (!state.inRange) {
                        val immediateEnter = distance <= 1.5
                        val enterOnStreak = state.consecutiveWithinDistance >= 1
                        if (immediateEnter || enterOnStreak) {
                            state.inRange = true
                        }
                    }
                } else {
                    // A missed or far update ends the streak but leaves the range state alone.
                    // With the last close sighting at 1000 ms, an update at 13000 ms stays in
                    // range and one at 13001 ms leaves.
                    state.consecutiveWithinDistance = 0
                    // Keep the entry in range for a 12 s grace period after the last close sighting
                    if (state.inRange && now - state.lastWithinDistanceAtMs > 12_000L) {
                        state.inRange = false
                    }
                }

                if (state.inRange) {
                    active.add(id)
                }
            }

            // Drop entries for ids that are no longer eligible
            entries.keys.retainAll(eligibleAccessPointIds)
            return active
        }
    }
}
