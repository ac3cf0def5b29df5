/*
 * Sends device state requests by passing this session and the caller's path, payload, scheme and
 * content type to WsKeyExchangeOrchestratorSession.sendRequest inside runOnIo. Shared setup comes
 * from AccessCodeCleaner, which receives the connectable-channel getter. getBleChannel stays on
 * this instance as an internal property.
 */
package app.device

import app.access.code.AccessCodeCleaner
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import devicesession.DeviceStateSession
import security.SecurityStore

class BleDeviceStateSession(
    securityStore: SecurityStore,
    deviceAccessVerifier: AccessVerifier,
    deviceAccessCodePageSupervisor: AccessCodeRepository,
    deviceId: String,
    getBleConnectableChannel: () -> app.ble.BleChannel?,
    internal val getBleChannel: () -> app.ble.BleChannel?
) : AccessCodeCleaner(
    securityStore = securityStore,
    deviceAccessVerifier = deviceAccessVerifier,
    deviceAccessCodePageSupervisor = deviceAccessCodePageSupervisor,
    deviceId = deviceId,
    getBleConnectableChannel = getBleConnectableChannel
), DeviceStateSession {
    override suspend fun sendRequest(
        path: String?,
        payload: ByteArray?,
        scheme: Int,
        contentType: String?
    ) = runOnIo {
        // Passes this instance, not a copy of its fields, so the orchestrator reads this session's
        // state, including getBleChannel, at call time.
        WsKeyExchangeOrchestratorSession.sendRequest(this@BleDeviceStateSession, path, payload, scheme, contentType)
    }
}
