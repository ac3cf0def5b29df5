/*
 * Prepares a lock for a firmware update over a Bluetooth connection and downloads the firmware
 * binary for the repository's lockId. Each connection method first checks that the connection is
 * open and returns the shared closed-connection failure if it is not. It then sends its commands
 * in order and unwraps each result with getOrThrow, so any failure reaches the catch and comes
 * back as AuResult.Failure rather than being thrown. getFwUpdateBinary is the exception: it throws
 * on failure instead of wrapping it.
 */
package com.tallevo.provisioning.firmwareUpdates

import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.data.RemoteDataRepo
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import java.util.TimeZone

class LockFirmwareUpdateRepository constructor(
    val remoteDataRepo: RemoteDataRepo,
    val lockId: String,
) {
    companion object {
        private const val TAG = "LockFirmwareUpdateRepository"
    }

    /**
     * Logs and builds the failure that the connection methods return, not throw, when the
     * connection is not connected.
     */
    private fun bluetoothStateError(): AuResult.Failure {
        Log.e(TAG, "Error Updating Fw Bluetooth Connection is Closed for LockId $lockId")
        return AuResult.Failure(
            AugustInternalOperationException(
                AugustInternalOperationException.InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                "Error Updating the Firmware in Pre Setup due to Lock Connection Failure",
            ),
        )
    }

    internal suspend fun disableHomeKitAdvertising(
        lockConnection: LockConnection,
    ): AuResult<Unit> {
        try {
            if (!lockConnection.isConnected) {
                return bluetoothStateError()
            }
            // getOrThrow turns a failed send into an exception, so the catch below converts it
            // into a Failure.
            lockConnection.send(Command.DisableHomeKitAdvertising).getOrThrow()
        } catch (ex: Exception) {
            Log.e(TAG, "Error Updating Fw in Disable Home Kit due to $ex ")
            return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                    "Error Updating the Firmware in Pre Setup due to Lock Connection Failure",
                ),
            )
        }
        return AuResult.Success(Unit)
    }

    /**
     * Both arguments must be non-null, or the !! throws NullPointerException before any request is
     * made; a failed download also throws, through getOrThrow, rather than returning a Failure.
     */
    internal suspend fun getFwUpdateBinary(
        chipset: String?,
        updateVersion: String?,
    ): ByteArray {
        return remoteDataRepo.getLockFirmwareBinary(
                lockId,
                chipset!!,
                updateVersion!!,
            ).getOrThrow().bytes()
    }

    internal suspend fun handleZWaveHardReset(
        lockConnection: LockConnection,
        lockCapabilitiesResponse: LockCapabilitiesResponse,
    ): AuResult<Unit> {
        try {
            if (!lockConnection.isConnected) {
                return bluetoothStateError()
            }
            // PIN credentials are deleted before the capability check, so they are removed even
            // when the lock lacks Z-Wave and the method then returns a Failure.
            lockConnection.send(Command.DeleteAllPinCredentials).getOrThrow()
            // zwave is compared with true, so a null value takes the same branch as false.
            if (lockCapabilitiesResponse.zwave == true) {
                lockConnection.send(Command.SendZWaveCommand(0x05)).getOrThrow()
            } else {
                return AuResult.Failure(Error("LockCapabilitiesResponse Zwave Field is False"))
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Error Updating Fw due to $ex ")
            return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                    "Error Updating the Firmware in Pre Setup due to Lock Connection Failure",
                ),
            )
        }
        return AuResult.Success(Unit)
    }

    internal suspend fun updateTimeZones(
        lockConnection: LockConnection,
    ): AuResult<Unit> {
        try {
            if (!lockConnection.isConnected) {
                return bluetoothStateError()
            }
            // The phone's default zone id is sent to the server, and the lock receives the
            // server's response rather than the raw id.
            val timezone = TimeZone.getDefault().id
            val response = remoteDataRepo.updateTimeZone(lockId, timezone).getOrThrow()
            lockConnection.send(Command.AdjustTimeZone(response)).getOrThrow()
        } catch (ex: Exception) {
            Log.e(TAG, "Error Updating Fw in Disable Home Kit due to $ex ")
            return AuResult.Failure(
                AugustInternalOperationException(
                    AugustInternalOperationException.InternalOperationErrorCode.LOCK_OPERATION_COMMAND_FAILURE,
                    "Error Updating the Firmware in Pre Setup due to Lock Connection Failure",
                ),
            )
        }
        return AuResult.Success(Unit)
    }
}
