package app.state

import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import synchronizing.SynchronizingConfiguration

/**
 * Everything that the device kit is started with: the user and app client, how to reach the locks,
 * and the cloud services of each job.
 */
interface SmartDeviceKitConfiguration {
    val partnerConfiguration: Any?
    val preferredConnectivities: Map<LockSpec, DefineOption>?
    val autoStartChannelScanner: Boolean
    val deviceTimeProvider: DeviceTimeProvider
    var userId: String
    val clientId: String
    val deviceConnectionRequestTimeout: Long?
    val retryTimes: Int
    val retryTimeDelayed: Long
    val mutualAuthConfiguration: MutualAuthConfiguration
    val secureCommunicationConfiguration: SecureCommunicationConfiguration
    val synchronizingConfiguration: SynchronizingConfiguration
    val deviceAccessCodePageSupervisor: AccessCodeRepository
    val deviceAccessVerifier: AccessVerifier
    val rfidConfiguration: RfidConfiguration
}
