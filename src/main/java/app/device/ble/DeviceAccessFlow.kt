package app.device.ble

import app.access.code.AccessCodeCleaner
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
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
    authSupervisor = securityStore,
    deviceAccessTicketVerifier = deviceAccessVerifier,
    deviceAccessCodePageSupervisor = deviceAccessCodePageSupervisor,
    deviceId = deviceId,
    getBleConnectableChannel = getBleConnectableChannel,
), DeviceAccessApi {
    /** Checks device access. */
    override suspend fun checkDeviceAccess(): Result<DeviceAccessClient?> = runOnIo { deviceAccessClient }
}
