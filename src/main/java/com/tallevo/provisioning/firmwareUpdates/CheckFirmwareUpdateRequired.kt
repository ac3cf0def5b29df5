/*
 * Decides whether a lock needs a firmware update by collecting the current firmware version of
 * each chipset its capabilities list and sending those versions to the remote repository.
 * checkForFwUpdates runs the flow in order: it validates the chipset names in the capabilities,
 * reads the primary version over Bluetooth, and fills the secondary and tertiary versions from
 * cached peripheral info or from a host lock version query. It then turns the remote reply into an
 * update result. The host lock versions are fetched once per instance, with retries, and kept in a
 * private field, so several chipset branches can read them without sending the command again. Most
 * failures come back as AuResult.Failure, but an invalid chipset list and exhausted host lock
 * retries are thrown.
 */
package com.tallevo.provisioning.firmwareUpdates

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble2.AugustBluetoothManager
import com.tallevo.ble2.LockInfo
import com.tallevo.ble2.PeripheralInfoCache
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.tallevo.network.getOrElse
import com.tallevo.provisioning.firmwareUpdates.models.ChipsetFirmwareVersion
import com.tallevo.provisioning.firmwareUpdates.models.toFirmwareVersion
import com.tallevo.provisioning.firmwareUpdates.models.UnityHostLockVersions
import com.tallevo.util.orDefault

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

import org.json.JSONObject

import unnamed.Chipset
import unnamed.ChipsetIndex

/**
 * Each instance is bound to one lock's connection, id and capabilities response, and the cached
 * host lock versions last as long as the instance.
 */
class CheckFirmwareUpdateRequired(
    val lockConnection: Connection,
    private val lockId: String,
    private val lockCapabilitiesResponse: LockCapabilitiesResponse,
) {

    /**
     * Null until unityHostLockVersions completes a lookup; after that every read returns the same
     * object without contacting the lock.
     */
    private var _unityHostLockVersions: UnityHostLockVersions? = null

    companion object {
        var TAG = CheckFirmwareUpdateRequired::class.java.name
        /**
         * Read on each call of getUnityHostLockFwVersion. With 9 attempts and a 1000 ms pause
         * after every failed attempt except the last, a failing lookup waits about 8 seconds
         * before giving up. A value below 1 switches to a single lookup with no retry.
         */
        var HOST_LOCK_MAX_ATTEMPTS = 9
        var UNITY_LOCK_FW_VERSIONS = "unityLockFWVersions"
        /**
         * These are the JSON keys read from the lock's version response; JSONObject.getLong throws
         * when a key is missing or not numeric, so every key must be present.
         */
        var MAINCPUUMPVERSION = "mainCPUmpVersion"
        var MAINCPUTESTVERSION = "mainCPUtestVersion"
        var TARGET2VERSION = "target2mpVersion"
        var TARGET2TestVERSION = "target2testVersion"
        var TARGET3VERSION = "target3mpVersion"
        var TARGET3TestVERSION = "target3testVersion"
    }

    /**
     * The validity check runs first so that convertToChipSetMap only meets known chipset names.
     * The primary version, the non-primary versions, the serial check and the remote call follow
     * in that order.
     */
    suspend fun checkForFwUpdates(): AuResult<CheckFWUpdateRequiredResult> {

        // This is thrown rather than returned, so callers must handle it separately from a Failure
        // result.
        if (!checkChipsetValidity()) {
            throw Throwable("Invalid ChipSetType: We cannot Proceed with the Firmware Update Process ")
        }

        val currentFwVersionsMap = mutableMapOf<ChipsetIndex, ChipsetFirmwareVersion>()
        // The primary version comes from the Bluetooth manager singleton, not from the cached
        // LockInfo used for the other chips.
        val primaryLockFwVersion = AugustBluetoothManager.getInstance().readBleVersionFromLock()
        val lockInfo = PeripheralInfoCache.getInstance().getLockInfo(lockId)
        val lcChipSetMap = convertToChipSetMap()
        // If the capabilities map has no PRIMARY index, the check ends with a Failure before any
        // non-primary lookup.
        lcChipSetMap[ChipsetIndex.PRIMARY]?.let {
            currentFwVersionsMap[ChipsetIndex.PRIMARY] =
                ChipsetFirmwareVersion(it, primaryLockFwVersion.toFirmwareVersion())
        } ?: run {
            return AuResult.Failure(Throwable("Error UpdatingFW : LockCapabilities Primary Chip Version does not exist"))
        }

        val lcSecondaryChip = lcChipSetMap[ChipsetIndex.SECONDARY]
        val lcTertiaryChip = lcChipSetMap[ChipsetIndex.TERTIARY]

        // Non Primary Chipsets Fw Versions
        val nonPrimaryChipSets = syncNonPrimaryChipsets(
            lockInfo, lcSecondaryChip, lcTertiaryChip
        )

        // putAll keeps the PRIMARY entry, because syncNonPrimaryChipsets only writes SECONDARY and
        // TERTIARY.
        currentFwVersionsMap.putAll(nonPrimaryChipSets)
        val lockSerialNumberSuffix = lockConnection.lock.serial
        // Serials ending in L1F, L1G or L2F get a Failure. This check runs after the version
        // reads, so these locks still receive the host lock command when their branch needs it.
        if (lockSerialNumberSuffix != null &&
            (lockSerialNumberSuffix.endsWith("L1F") || lockSerialNumberSuffix.endsWith("L1G") || lockSerialNumberSuffix.endsWith(
                "L2F"
            ))
        ) {
            return AuResult.Failure(Throwable("Unsupported Lock Serial Numbers"))
        }
        return checkFwUpdateNeededAPi(currentFwVersionsMap)
    }

    // False when no chipsets are listed or any listed chipset is unsupported
    private fun checkChipsetValidity(): Boolean {
        val chipSetNames = lockCapabilitiesResponse.chipSets?.values ?: return false
        var isValid = false
        chipSetNames.forEach {
            // Names are compared by exact, case-sensitive chipsetName.
            if (Chipset.values().none { chipSet -> chipSet.chipsetName == it }) {
                Log.e(TAG, "Error : $it is not contained in the supported Chipset List")
                return false
            }
            isValid = true
        }
        return isValid
    }


    private suspend fun checkFwUpdateNeededAPi(currentFwVersionMap: MutableMap<ChipsetIndex, ChipsetFirmwareVersion>): AuResult<CheckFWUpdateRequiredResult> {
        // The keys are chipset names, so two indexes holding the same chipset collapse into one
        // entry. Insertion order decides which one survives: for example, HOST_CPU at both
        // SECONDARY and TERTIARY sends only the tertiary value.
        val chipsetNameFwVersionMap =
            currentFwVersionMap.entries.associate { it.value.chipset.chipsetName to it.value.currentFirmwareVersion.value }
        Log.d(TAG, "FW Versions Map is $chipsetNameFwVersionMap")
        val result = August.remoteRepo.checkForFirmwareUpdates(
            lockId, chipsetNameFwVersionMap
        )

        return when (result) {
            is AuResult.Success -> {
                // A missing or empty updateInfo counts as up to date. Any other value is passed on as
                // FirmwareUpdateRequired.
                if (result.value.updateInfo.isNullOrEmpty()) {
                    AuResult.Success(CheckFWUpdateRequiredResult.FirmwareAlreadyUpdated)
                } else {
                    AuResult.Success(CheckFWUpdateRequiredResult.FirmwareUpdateRequired(result.value.updateInfo!!))
                }
            }
            is AuResult.Failure -> {
                // The repository error is kept only inside the message text, not as a cause.
                AuResult.Failure(error = Error("Error: Checking FwUpdate APi call failed due to ${result.error}"))
            }
        }

    }

    /**
     * Each capability entry maps its key to a ChipsetIndex and its value to a Chipset. The names
     * have already passed checkChipsetValidity, but a key with no matching ChipsetIndex throws
     * through !!.
     */
    private fun convertToChipSetMap(): Map<ChipsetIndex, Chipset> {
        return lockCapabilitiesResponse.chipSets?.map {
            Log.d(TAG, "LockCapabilities Response : Chipset : ${it.key} -> ${it.value}")
            ChipsetIndex.values().find { chipsetIndex -> chipsetIndex.key == it.key }!! to Chipset.values()
                .find { chipset -> chipset.chipsetName == it.value }!!
        }?.toMap()!!

    }

    /**
     * The branches are tried in order, and the first two return early. The last three fall
     * through, and each can overwrite SECONDARY, so the last one that matches decides. Example:
     * with zwave true, concurrentBLE 1 and standalone false, SECONDARY is set from the z-wave
     * version, then the arm version, then a host lock version, and the host lock version is kept.
     */
    private suspend fun syncNonPrimaryChipsets(
        lockInfo: LockInfo,
        lcSecondaryChip: Chipset?,
        lcTertiaryChip: Chipset?
    ): MutableMap<ChipsetIndex, ChipsetFirmwareVersion> {
        val armFwVersion = lockInfo.armFirmwareVersion
        val zwaveFwVersion = lockInfo.zwaveFirmwareVersion
        val currentFwVersionsMap = mutableMapOf<ChipsetIndex, ChipsetFirmwareVersion>()
        // This chipset pair takes both versions from cached LockInfo and never queries the lock.
        if (lcSecondaryChip == Chipset.YALE_ST1 && lcTertiaryChip == Chipset.YALE_ST2) {
            currentFwVersionsMap[ChipsetIndex.SECONDARY] = ChipsetFirmwareVersion(
                lcSecondaryChip, armFwVersion.toFirmwareVersion()
            )
            currentFwVersionsMap[ChipsetIndex.TERTIARY] = ChipsetFirmwareVersion(
                lcTertiaryChip, zwaveFwVersion.toFirmwareVersion()
            )
            return currentFwVersionsMap
        }
        // This branch needs a hostLock value and "GNP" among the supported protocols. A secondary
        // chip that is neither HOST_CPU nor MATTER falls through to the later checks.
        if (lockCapabilitiesResponse.hostLock != null && lockCapabilitiesResponse.supportedProtocols?.contains(
                "GNP"
            ) == true
        ) {
            // A HOST_CPU secondary reports the main CPU version, and a HOST_CPU tertiary reports
            // target 2.
            if (lcSecondaryChip == Chipset.HOST_CPU) {
                val hostVer = unityHostLockVersions()
                currentFwVersionsMap[ChipsetIndex.SECONDARY] =
                    ChipsetFirmwareVersion(
                        lcSecondaryChip,
                        hostVer.mainCpuVersion.toFirmwareVersion()
                    )
                lcTertiaryChip?.let {
                    if (it.chipsetName.equals(Chipset.HOST_CPU.chipsetName, ignoreCase = true)) {
                        // The second call is served from the cached field.
                        val hostVer2 = unityHostLockVersions()
                        currentFwVersionsMap[ChipsetIndex.TERTIARY] = ChipsetFirmwareVersion(
                            it, hostVer2.target2Version.toFirmwareVersion()
                        )
                    }
                }
                return currentFwVersionsMap
            } else if (lcSecondaryChip == Chipset.MATTER) {
                val matterVer = unityHostLockVersions()
                currentFwVersionsMap[ChipsetIndex.SECONDARY] =
                    ChipsetFirmwareVersion(
                        lcSecondaryChip,
                        matterVer.target2Version.toFirmwareVersion()
                    )
                lcTertiaryChip?.let {
                    if (it.chipsetName.equals(Chipset.HOST_CPU.chipsetName, ignoreCase = true)) {
                        val hostVer = unityHostLockVersions()
                        currentFwVersionsMap[ChipsetIndex.TERTIARY] =
                            ChipsetFirmwareVersion(
                                lcTertiaryChip,
                                hostVer.target3Version.toFirmwareVersion()
                            )
                    }
                }
                return currentFwVersionsMap
            }
        }

        if (lcSecondaryChip != null && lockCapabilitiesResponse.zwave == true) {
            currentFwVersionsMap[ChipsetIndex.SECONDARY] = ChipsetFirmwareVersion(
                lcSecondaryChip, zwaveFwVersion.toFirmwareVersion()
            )
        }

        // A concurrentBLE of 0 or 1 qualifies; null skips this step.
        if (lcSecondaryChip != null && (lockCapabilitiesResponse.concurrentBLE != null && lockCapabilitiesResponse.concurrentBLE!! < 2)) {
            currentFwVersionsMap[ChipsetIndex.SECONDARY] = ChipsetFirmwareVersion(
                lcSecondaryChip, armFwVersion.toFirmwareVersion()
            )
        }

        // Only an explicit false qualifies; a null standalone skips this step.
        if (lockCapabilitiesResponse.standalone == false && lcSecondaryChip != null) {

            if (lcSecondaryChip.chipsetName.startsWith(Chipset.YALE.chipsetName) && lcSecondaryChip.chipsetName.endsWith(
                    Chipset.SECONDARY.chipsetName
                )
            ) {// Yale secondary chipsets report the target 2 version
                val hostVer = unityHostLockVersions()
                currentFwVersionsMap[ChipsetIndex.SECONDARY] = ChipsetFirmwareVersion(
                    lcSecondaryChip, hostVer.target2Version.toFirmwareVersion()
                )
            } else {// other secondary chipsets report the main CPU version
                val hostVer = unityHostLockVersions()
                currentFwVersionsMap[ChipsetIndex.SECONDARY] = ChipsetFirmwareVersion(
                    lcSecondaryChip, hostVer.mainCpuVersion.toFirmwareVersion()
                )
            }
        }
        return currentFwVersionsMap
    }

    /**
     * The first call blocks for the whole retry loop, and later calls reuse the stored result.
     */
    private suspend fun unityHostLockVersions(): UnityHostLockVersions {
        if (_unityHostLockVersions == null) {
            _unityHostLockVersions = getUnityHostLockFwVersion()
                ?: throw Exception("Tried Max Attempts for Unity Host Lock Firmware Version Lookup")
        }
        return _unityHostLockVersions!!
    }

    private suspend fun getUnityHostLockFwVersion(): UnityHostLockVersions? {
        val attempts = HOST_LOCK_MAX_ATTEMPTS
        val retryDelay = 1000L
        // Without any configured attempts a single lookup is made
        if (attempts < 1) {
            return runCatching {
                val response = lockConnection.send(
                    Command.SendUnityFwVersionsCommand
                ).getOrElse()
                val jsonObject = response as JSONObject
                UnityHostLockVersions(
                    jsonObject.getLong(MAINCPUUMPVERSION),
                    jsonObject.getLong(MAINCPUTESTVERSION),
                    jsonObject.getLong(TARGET2VERSION),
                    jsonObject.getLong(TARGET2TestVERSION),
                    jsonObject.getLong(TARGET3VERSION),
                    jsonObject.getLong(TARGET3TestVERSION),
                )
            }.getOrNull()!!
        }

        var versions: UnityHostLockVersions? = null
        var lastError: Throwable? = null
        var attempt = 0
        // attempt grows only at the two pre-increments, so a success breaks out without using up a
        // count.
        while (attempt < attempts) {
            try {
                // Send or JSON parse failures are rethrown, so those count as a spent attempt
                // and are recorded as lastError below.
                versions = runCatching {
                    val response = lockConnection.send(
                        Command.SendUnityFwVersionsCommand
                    ).getOrElse()
                    // A response that is not a JSONObject fails the cast and counts as a spent
                    // attempt, the same as a send or parse failure.
                    val jsonObject = response as JSONObject
                    UnityHostLockVersions(
                        jsonObject.getLong(MAINCPUUMPVERSION),
                        jsonObject.getLong(MAINCPUTESTVERSION),
                        jsonObject.getLong(TARGET2VERSION),
                        jsonObject.getLong(TARGET2TestVERSION),
                        jsonObject.getLong(TARGET3VERSION),
                        jsonObject.getLong(TARGET3TestVERSION),
                    )
                }.getOrThrow()
                lastError = null
                if (versions != null) break
                if (++attempt < attempts && retryDelay > 0) delay(retryDelay)
            } catch (e: CancellationException) {
                throw e
            } catch (e: InterruptedException) {
                throw e
            } catch (e: Exception) {
                Log.e("SDK-Utils", "Cancellation Exception due to $e")
                lastError = e
                // The pause follows every failed attempt except the last, so the final failure
                // throws at once.
                if (++attempt < attempts && retryDelay > 0) delay(retryDelay)
            }
        }
        if (versions == null) {
            // lastError holds the most recent failure, and orDefault supplies a fallback built
            // from the attempt count when it is null.
            throw lastError.orDefault("Execution failed after $attempts attempts")
        }
        return versions
    }
}
