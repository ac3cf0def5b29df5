/*
 * Holds one BLE scan result, meaning its identifiers, signal readings and an optional reader
 * serial, and estimates the device's distance from signal strength. calculateDistance needs rssi
 * and prefers the device's own txPower over the caller's. equals, hashCode and toString all cover
 * every one of the seven constructor fields, including the private advertisingSid.
 */
package rensatro.unlock

import kotlin.math.pow

class BleDevice(
    val uuid: String,
    @get:Suppress("unused")
    val address: String,
    val name: String,
    @get:Suppress("unused")
    val txPower: Int?,
    val rssi: Int?,
    private val advertisingSid: Int?,
    val rensatroReaderSerialHex: String?,
) {
    /**
     * Estimates the distance from [rssi] with the log-distance path loss model. The given [txPower] is used
     * when the device reports none; returns null without an RSSI.
     */
    fun calculateDistance(txPower: Int, n: Double = 2.0): Double? {
        return rssi?.let {
            // The device's own txPower wins; the argument is used only when that is null.
            val txPowerValue = this.txPower ?: txPower
            // Example: txPower -59, rssi -79, n 2 gives 10^((-59+79)/20) = 10^1 = 10; an rssi
            // equal to txPower gives 1.
            10.0.pow((txPowerValue - it.toDouble()) / (10 * n))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BleDevice) return false

        if (uuid != other.uuid) return false
        if (address != other.address) return false
        if (name != other.name) return false
        if (txPower != other.txPower) return false
        if (rssi != other.rssi) return false
        if (advertisingSid != other.advertisingSid) return false
        if (rensatroReaderSerialHex != other.rensatroReaderSerialHex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + name.hashCode()
        // Null integers hash as 0, so null and a real 0 hash alike but still differ under equals.
        result = 31 * result + (txPower ?: 0)
        result = 31 * result + (rssi ?: 0)
        result = 31 * result + (advertisingSid ?: 0)
        result = 31 * result + (rensatroReaderSerialHex?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BleDevice(uuid=$uuid, address=$address, name=$name, txPower=$txPower, rssi=$rssi, " +
                "advertisingSid=$advertisingSid, rensatroReaderSerialHex=$rensatroReaderSerialHex)"
    }
}
