/*
 * Holds a Bluetooth beacon's identifiers and radio settings as a mutable, Serializable value. The
 * defaults of -1, 0 and null mark values that were never set. Equality and hashing both cover all
 * seven fields, so two instances holding the same values compare and hash alike.
 */
package com.elnorel.elnorel.api

import java.io.Serializable

/**
 * Description of a Bluetooth device beacon and its characteristics
 */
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
     * Checks the fields in turn and stops with false at the first difference. Kotlin's null-aware
     * != lets two null guids match.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is BluetoothBeaconSettings) return false
        val that = o
        if (vid != that.vid) return false
        if (pid != that.pid) return false
        if (txpower != that.txpower) return false
        if (guid != that.guid) return false
        if (major != that.major) return false
        return if (minor != that.minor) false else advertising_interval == that.advertising_interval
    }

    override fun hashCode(): Int {
        var result = vid
        result = 31 * result + pid
        result = 31 * result + txpower
        // A null guid adds 0 at this step, so the other six fields still shape the hash.
        result = 31 * result + if (guid != null) guid.hashCode() else 0
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + advertising_interval
        return result
    }

    override fun toString(): String {
        return "BluetoothBeaconSettings(" +
            "guid=" + guid +
            ", vid=" + vid +
            ", pid=" + pid +
            ", txpower=" + txpower +
            ", " +
            " major=" + major +
            ", minor=" + minor +
            ", advertising_interval=" + advertising_interval +
            ")"
    }
}
