/*
 * Builds and drives a manager for the smart module attached to a lock, talking to the lock through
 * a lock connection and to the backend through the remote repository. The create factory reads the
 * lock's capabilities, then either returns an integrated WiFi manager or asks the lock for its
 * module info and picks a subclass by module type. Each instance keeps the lock id and a cached
 * ExternalModuleInfo, which getModuleInfo refreshes and the ZWave include/exclude calls update.
 * Errors are caught and returned as AuResult.Failure rather than thrown.
 */
package com.tallevo.wifiProvisioning.models.managers

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.network.model.Module
import com.tallevo.util.CapabilitiesInput
import com.tallevo.util.LockCapabilitiesUtil
import com.tallevo.wifiProvisioning.models.ExternalModuleInfo
import com.tallevo.wifiProvisioning.models.SupportedModuleType
import com.tallevo.wifiProvisioning.models.managers.SmartModuleUtil.setModuleEnrollment
import com.tallevo.wifiProvisioning.models.managers.SmartModuleUtil.updateLockWithModuleStatus
import com.tallevo.wifiProvisioning.models.managers.WifiProvisioningUtil.connectToLock
import com.tallevo.wifiProvisioning.models.managers.WifiProvisioningUtil.lock

/**
 * The private constructor limits subclasses to the nested ones, and every instance is tied to the
 * one lockId it was created for.
 */
sealed class SmartModuleManager private constructor(
    val lockId: String,
    externalModuleInfo: ExternalModuleInfo,
) {

    /**
     * Last known module info: it starts with the value create passed in and is replaced only by
     * getModuleInfo and by successful ZWave include or exclude.
     */
    var externalModuleInfo: ExternalModuleInfo = externalModuleInfo
        protected set

    /**
     * Chosen by create when the lock reports MODULE_TYPE_NONE.
     */
    class UndetectedModule(
        lockId: String,
        externalModuleInfo: ExternalModuleInfo
    ) : SmartModuleManager(lockId, externalModuleInfo)

    /**
     * Chosen by create for any module type its when does not name explicitly.
     */
    class UnsupportedModule(
        lockId: String,
        externalModuleInfo: ExternalModuleInfo
    ) : SmartModuleManager(lockId, externalModuleInfo)

    /**
     * The External Module manager for a Wifi Module
     */
    class WifiProvisioningManager(
        private val managerImpl: IWifiProvisionManager,
        lockId: String,
        externalModuleInfo: ExternalModuleInfo
    ) : SmartModuleManager(lockId, externalModuleInfo), IWifiProvisionManager by managerImpl

    /**
     * The External Module manager for a ZWave Module
     */
    class ZWaveSmartModuleManager(
        lockId: String,
        externalModuleInfo: ExternalModuleInfo
    ) : SmartModuleManager(lockId, externalModuleInfo), IZWaveModuleManager {

        /**
         * Removes the zwave module from the Lock's network
         */
        override suspend fun exclude(timeoutSeconds: Int): AuResult<Unit> {
            // Any exception from looking up the lock, connecting, or the PENDING update is caught
            // below and returned as a Failure.
            return try {
                val lock = lock(lockId)
                val lockConnection = connectToLock(lock).getOrThrow()
                // mark the module as pending on the server before unenrolling it
                try {
                    August.remoteRepo.updateLockWithModuleStatus(lockId, Module(Module.Status.PENDING)).getOrThrow()
                } catch (exception: Exception) {
                    // If the PENDING update fails, the connection is closed before rethrowing, and
                    // the enrollment is never changed.
                    lockConnection.close()
                    throw exception
                }

                // A Failure here is returned as is, leaving the cached info unchanged and the
                // server status at PENDING.
                val result = lockConnection.setModuleEnrollment(false, timeoutSeconds)

                if (result is AuResult.Success) {
                    // The cached info is updated before the backend call, and the result of the
                    // UNENROLLED update is not checked, so it does not change what is returned.
                    externalModuleInfo = externalModuleInfo.copy(enrolledStatus = false)
                    // on success, record the module as unenrolled in the backend
                    August.remoteRepo.updateLockWithModuleStatus(lockId, Module(Module.Status.UNENROLLED))
                }
                result
            } catch (exception: Exception) {
                AuResult.Failure(exception)
            }
        }

        /**
         * Adds the ZWave module to the Lock's network
         */
        override suspend fun include(timeoutSeconds: Int): AuResult<Unit> {
            // Works like exclude but skips the PENDING step and reports ENROLLED on success.
            return try {
                val lock = lock(lockId)
                val lockConnection = connectToLock(lock).getOrThrow()
                val result = lockConnection.setModuleEnrollment(true, timeoutSeconds)
                if (result is AuResult.Success) {
                    externalModuleInfo = externalModuleInfo.copy(enrolledStatus = true)
                    // The ENROLLED update's result is ignored, so Success is returned even if the
                    // backend call fails.
                    August.remoteRepo.updateLockWithModuleStatus(lockId, Module(Module.Status.ENROLLED))
                }
                result
            } catch (exception: Exception) {
                AuResult.Failure(exception)
            }
        }

        /**
         * Always queries the lock again through getModuleInfo rather than reading the cached
         * field, and a null enrolledStatus counts as not enrolled.
         */
        override suspend fun isEnrolled(): AuResult<Boolean> {
            return when (val moduleInfo = getModuleInfo()) {
                is AuResult.Success -> AuResult.Success(moduleInfo.value.enrolledStatus == true)
                is AuResult.Failure -> moduleInfo
            }
        }
    }

    /**
     * Returns the info for the external module currently installed on the lock.
     */
    suspend fun getModuleInfo(): AuResult<ExternalModuleInfo> {
        return try {
            val lock = lock(lockId)
            val lockConnection = connectToLock(lock).getOrThrow()

            // The finally closes the connection whether the command succeeds, fails, or the cast
            // to ExternalModuleInfo throws.
            val result = try {
                lockConnection
                    .wifiProvisioningCommands(
                        Command.GetModuleInfo
                    )
                    .getOrThrow() as ExternalModuleInfo
            } finally {
                lockConnection.close()
            }

            // The cache is overwritten only when the command and cast both succeed.
            externalModuleInfo = result

            AuResult.Success(result)
        } catch (exception: Exception) {
            AuResult.Failure(exception)
        }
    }

    companion object {
        val TAG = SmartModuleManager::class.java.name

        /**
         * Creates the appropriate module manager for the external module type.
         */
        suspend fun create(lockId: String): AuResult<out SmartModuleManager> {
            // Declared outside the try so that the finally block can close whatever connection was
            // opened.
            var lockConnection: LockConnection? = null
            return try {
                // Capabilities are fetched before connecting, but the null check comes after the
                // connect, so a null result still opens a connection that finally closes.
                val capabilites = LockCapabilitiesUtil.getLockCapabilities(
                    CapabilitiesInput(null, lockId)
                )

                lockConnection = connectToLock(lock(lockId))
                    .getOrThrow()

                if (capabilites == null) {
                    Log.e(TAG, "Unsupported Module type Lock Capabilities is Null for Lock $lockId")
                    // This early return still runs the finally block, which closes the connection.
                    return AuResult.Failure(Error("SmartModuleManager:Lock Capabilities is null for LockId $lockId"))
                }
                // hasIntegratedWiFi is nullable and only true selects this branch. The lock is not
                // queried, and the info is built locally with no value in the third field and
                // false as its last argument.
                if (capabilites.hasIntegratedWiFi == true) {
                    return AuResult.Success(
                        WifiProvisioningManager(
                            IntegratedWifiProvisioningManager(lockId),
                            lockId,
                            ExternalModuleInfo(
                                SupportedModuleType.MODULE_TYPE_INTEGRATED_WIFI,
                                lockId,
                                null,
                                false
                            )
                        )
                    )
                }

                // Reached only for locks without integrated WiFi. The command's result is cast to
                // ExternalModuleInfo, and a wrong type throws into the catch below.
                val moduleInfo = lockConnection
                    .wifiProvisioningCommands(
                        Command.GetModuleInfo
                    )
                    .getOrThrow() as ExternalModuleInfo

                val result = when (moduleInfo.moduleType) {
                    SupportedModuleType.MODULE_TYPE_WIFI -> {
                        // Only the module WiFi manager receives the capabilities that were fetched
                        // above.
                        WifiProvisioningManager(
                            ModuleWifiProvisioningManager(
                                lockId = lockId,
                                lockCapabilitiesResponse = capabilites
                            ),
                            lockId = lockId,
                            externalModuleInfo = moduleInfo
                        )
                    }

                    SupportedModuleType.MODULE_TYPE_ZWAVE -> {
                        ZWaveSmartModuleManager(
                            lockId = lockId,
                            externalModuleInfo = moduleInfo
                        )
                    }

                    SupportedModuleType.MODULE_TYPE_NONE -> {
                        UndetectedModule(
                            lockId = lockId,
                            externalModuleInfo = moduleInfo
                        )
                    }

                    else -> {
                        UnsupportedModule(
                            lockId = lockId,
                            externalModuleInfo = moduleInfo
                        )
                    }
                }

                AuResult.Success(result)
            } catch (exception: Exception) {
                Log.e(TAG, "Error determining the SmartModuleManager due to $exception")
                AuResult.Failure(exception)
            } finally {
                // Runs on every exit, including the early returns. It stays null if connecting
                // threw before it was assigned.
                lockConnection?.close()
            }
        }
    }
}
