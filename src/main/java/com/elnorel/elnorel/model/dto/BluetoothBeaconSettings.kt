/*
 * Holds the advertising parameters of a Bluetooth beacon in mutable Serializable fields. Every int
 * defaults to -1 except txpower, which defaults to 0. Equality and hashing cover all seven fields.
 */
package com.elnorel.elnorel.model.dto

import java.io.Serializable

class BluetoothBeaconSettings(
    var vid: Int = -1,
    var pid: Int = -1,
    var txpower: Int = 0,
    var guid: String? = null,
    var major: Int = -1,
    var minor: Int = -1,
    var advertising_interval: Int = -1
) : Serializable {

    /**
     * Equal only when all seven fields match; guid uses string equality, so two null guids match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BluetoothBeaconSettings) return false

        if (vid != other.vid) return false
        if (pid != other.pid) return false
        if (txpower != other.txpower) return false
        if (guid != other.guid) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        if (advertising_interval != other.advertising_interval) return false

        return true
    }

    /**
     * Combines the fields with the usual 31 multiplier, so equal objects hash alike; a null guid
     * adds 0. Because the fields are mutable, changing one after the object is placed in a hash
     * set or map changes its hash.
     */
    override fun hashCode(): Int {
        var result = vid
        result = 31 * result + pid
        result = 31 * result + txpower
        result = 31 * result + (guid?.hashCode() ?: 0)
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + advertising_interval
        return result
    }

    override fun toString(): String {
        return "BluetoothBeaconSettings(guid=$guid, vid=$vid, pid=$pid, txpower=$txpower,  major=$major, minor=$minor, advertising_interval=$advertising_interval)"
    }
}
