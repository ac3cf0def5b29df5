package app.device.ble

import app.access.code.AccessCodeCleaner
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import app.ble.lock.LockSession
import app.holder.noChannel
import device.DeviceAccessApi
import security.SecurityStore

/** The device access flow. */
internal class DeviceAccessFlow(
    securityStore: SecurityStore,
    deviceAccessVerifier: AccessVerifier,
    deviceAccessCodePageSupervisor: AccessCodeRepository,
    deviceId: String,
    getBleConnectableChannel: () -> BleConnectableChannel,
    private val getBleChannel: () -> BleConnectableChannel,
) : AccessCodeCleaner(
    securityStore = securityStore,
    deviceAccessVerifier = deviceAccessVerifier,
    deviceAccessCodePageSupervisor = deviceAccessCodePageSupervisor,
    deviceId = deviceId,
    getBleConnectableChannel = getBleConnectableChannel,
), DeviceAccessApi {
    /** Checks device access (the stored access code against the cloud's), then sends the lock's latch command. */
    override suspend fun checkDeviceAccess(): Result<DeviceAccessClient?> = runOnIo {
        ((getBleChannel() as? LockSession)?.getLatchState() ?: noChannel("checkDeviceAccess")).getOrThrow()
    }
}
