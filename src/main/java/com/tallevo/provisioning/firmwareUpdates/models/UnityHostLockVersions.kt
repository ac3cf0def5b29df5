/*
 * Holds raw mp and test version numbers for the main CPU and two targets, and builds a dotted
 * version string for each pair.
 */
package com.tallevo.provisioning.firmwareUpdates.models

import androidx.annotation.Keep

@Keep
data class UnityHostLockVersions(
    private val mainCPUmpVersion: Long,
    private val mainCPUtestVersion: Long,
    private val target2mpVersion: Long,
    private val target2testVersion: Long,
    private val target3mpVersion: Long,
    private val target3testVersion: Long
) {
    val mainCpuVersion: String get() = getHostCPUSemver(mainCPUmpVersion, mainCPUtestVersion)
    val target2Version: String get() = getHostCPUSemver(target2mpVersion, target2testVersion)
    val target3Version: String get() = getHostCPUSemver(target3mpVersion, target3testVersion)

    private fun getHostCPUSemver(mpVersion: Long, testVersion: Long): String {
        // When both numbers are zero, this returns the undefined marker, which
        // FirmwareVersion.parse turns into UNKNOWN. Otherwise the mp number splits into tens and
        // units. For example, mp 23 and test 5 give 2.3.5.
        return if (mpVersion == 0L && testVersion == 0L) {
            FirmwareVersion.VALUE_UNDEFINED
        } else {
            "${mpVersion / 10}.${mpVersion % 10}.${testVersion}"
        }
    }

    /**
     * Shows only the derived version strings, not the raw numbers.
     */
    override fun toString(): String =
        "UnityHostLockVersions(mainCpuVersion=$mainCpuVersion, target2Version=$target2Version, target3Version=$target3Version)"
}
