/*
 * Reconciles the access codes stored for Unite-group locks against the records fetched for this
 * client, and runs the handshake flows that report HandshakeState updates through a channel.
 * syncAccessCodes fetches and decodes the remote records, then keeps, re-syncs or clears each
 * locally known lock's code and gathers per-lock outcomes into a PartiallySync result.
 * observeAccessCodes runs welviRen verification, then the secure channel and authentication;
 * observeRemoteAccessCodes starts straight at the secure channel. Pairing and mutual
 * authentication are handed to PairingConnectFlow and PairingChallengeFlow, which receive this
 * instance. The challenge handler and cert verificator are built once from constructor arguments
 * and exposed by getters.
 */
package app.accesscode

import accesscode.BleNfcAccessCodeMapper.toRecords as convertToDecodedRecords
import app.accesscode2.AccessCodeRepository
import app.accesscode2.DecodedClientAccessCode
import groups.DeviceGroup as LockCategory
import com.assaabloy.smartdevicekit.shared.services.pairing.DeviceAccessCodeSyncResult
import device.DeviceInstanceManager
import app.error2.mapResultToDKError
import u3.GeneralError
import app.handshake.HandshakeState
import app.connect.PairingChallengeFlow
import app.connect.PairingConnectFlow
import app.jalnoto.UniteDevice
import app.notification.LockIdentity
import app.security.LockHandshake
import handshake.SyncCallback
import app.handshake.SyncState
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import app.jalnoto.Lock2 as Lock
import locks.UniteLock
import logging.Logger
import app.welviren.DeviceCertSource
import security.AccessCodeSyncApi
import security.BleLockCertVerificator
import security.Challenger
import securechannel.SecureChannelProvider
import security.SecurityStore
import verification.CertVerificator
import verification.ChallengeHandler

/**
 * challenger and bleLockCertVerificator are not kept as properties; they are only used to build
 * the two wrapper fields below.
 */
class AccessCodeSynchronizer(
    challenger: Challenger,
    bleLockCertVerificator: BleLockCertVerificator,
    private val welviRenVerificator: DeviceCertSource,
    private val secureChannelEstablisher: SecureChannelProvider<*>,
    private val deviceAccessCodePageSupervisor: AccessCodeRepository,
    private val securityStore: SecurityStore,
    private val deviceInstanceManager: DeviceInstanceManager,
) : SyncCallback,
    AccessCodeSyncApi<Lock>, LockHandshake {

    /**
     * Built once per synchronizer, so every caller of the getters shares the same handler and
     * verificator.
     */
    private val challengeHandler = ChallengeHandler(challenger)
    private val certVerificator = CertVerificator(bleLockCertVerificator)

    fun getChallengeHandler() = challengeHandler
    fun getCertVerificator() = certVerificator

    /**
     * Example with local locks A, B and C, where the remote list has A with the same code, B with
     * a different code and nothing for C: A adds no entry, B is cleared and then gets
     * DEVICE_SYNCED or REMOVED_ACCESS_CODE, and C is cleared and gets REMOVED_ACCESS_CODE. Only a
     * failed fetch or decode makes the result a failure.
     */
    override suspend fun syncAccessCodes(): Result<SyncState> {
        val result = deviceAccessCodePageSupervisor.getBleAccessCodeListByClientId(securityStore.clientId)

        val decodeAccessCodeList: Result<List<DecodedClientAccessCode>> = if (result.isSuccess) {
            val remoteRecords = result.getOrThrow()
            // runCatching turns a decoding exception in any single record into a failure of the
            // whole sync, so one bad record discards every decoded record.
            runCatching {
                remoteRecords.flatMap {
                    convertToDecodedRecords(it)
                }.toList()
            }.onSuccess {
                Logger.verbose("Decode access code list success")
            }
        } else {
            // Supplies an error when the failed result carries no exception, so the failure below
            // always has a cause.
            Result.failure(result.exceptionOrNull() ?: GeneralError.FACTORY.otherError("No exception found"))
        }
        if (decodeAccessCodeList.isFailure) {
            return Result.failure<SyncState>(
                decodeAccessCodeList.exceptionOrNull() ?: GeneralError.FACTORY.otherError("No exception found")
            ).mapResultToDKError()
        }
        val resultMap = arrayListOf<Pair<String, DeviceAccessCodeSyncResult>>()
        val remoteAccessCodeList = decodeAccessCodeList.getOrThrow()
        val clientAccessCodesList = securityStore.getDevicesForGroup(LockCategory.UNITE).map {
            it to securityStore.getAccessCode(it).toString()
        }.toList()
        clientAccessCodesList.forEach { clientAccessCode: Pair<String, String> ->
            val remoteAccessCode = remoteAccessCodeList.find { it.getDeviceId() == clientAccessCode.first }
            if (remoteAccessCode != null) {
                Logger.verbose("Compare access code, lock: ${clientAccessCode.first}")
                // When the codes match, nothing is added to resultMap, so a lock that is already
                // in sync does not appear in the result.
                if (remoteAccessCode.getAccessCode() != clientAccessCode.second) {
                    // The code is cleared before the re-sync, so if the device is not found or
                    // syncAccessCode fails, the lock is left with no stored code.
                    securityStore.clearAccessCode(clientAccessCode.first)
                    Logger.verbose("Cleared access code, lock: ${clientAccessCode.first}")
                    val lockObject = deviceInstanceManager.getDevice(clientAccessCode.first) as UniteLock?
                    if (lockObject != null) {
                        lockObject.syncAccessCode()
                            .onSuccess {
                                resultMap.add(clientAccessCode.first to DeviceAccessCodeSyncResult.DEVICE_SYNCED)
                                Logger.verbose("Sync access code success, lock: ${clientAccessCode.first}")
                            }
                            .onFailure {
                                resultMap.add(clientAccessCode.first to DeviceAccessCodeSyncResult.REMOVED_ACCESS_CODE)
                                Logger.error("Sync access code failed, lock: ${clientAccessCode.first}")
                            }
                    } else {
                        resultMap.add(clientAccessCode.first to DeviceAccessCodeSyncResult.REMOVED_ACCESS_CODE)
                    }
                }
                // Moves on to the next lock and skips the clearing below, which applies only to
                // locks with no remote record.
                return@forEach
            }
            // No remote access code for this lock, so the stored one is dropped
            securityStore.clearAccessCode(clientAccessCode.first)
            resultMap.add(clientAccessCode.first to DeviceAccessCodeSyncResult.REMOVED_ACCESS_CODE)
            Logger.verbose("Cleared access code, lock: ${clientAccessCode.first}")
        }
        // mapResultToDKError is also applied to the success, so both paths return through the same
        // mapping.
        return Result.success<SyncState>(SyncState.PartiallySync(resultMap)).mapResultToDKError()
    }

    override suspend fun observeAccessCodes(
        lock: Lock,
        reconnect: Boolean
    ): Flow<Result<HandshakeState>> {
        // Failures are emitted as Result.failure items and the flow then completes normally;
        // success states come only from the steps that are given this channel.
        return channelFlow {
            // sendAccessCode runs only after verifyWelviRen succeeds, and at most one failure is
            // sent, from whichever step failed first.
            verifyWelviRen(lock, this)
                .onSuccess { sendAccessCode(lock, this).onFailure { send(Result.failure(it)) } }
                .onFailure { send(Result.failure(it)) }
        }
    }

    override suspend fun observeRemoteAccessCodes(
        lock: Lock,
        reconnect: Boolean
    ): Flow<Result<HandshakeState>> {
        return channelFlow {
            sendAccessCode(lock, this)
                .onFailure { send(Result.failure(it)) }
        }
    }

    /** The Unite pairing: connect, partner certificate (on activation), mutual auth, secure channel, a new access code. */
    override suspend fun pair(device: LockIdentity, isActivation: Boolean): Flow<Result<HandshakeState>> =
        channelFlow { with(PairingConnectFlow(device as UniteDevice, isActivation, this@AccessCodeSynchronizer, false)) { invoke() } }

    /** [pair], then the lock's latch is enabled. */
    override suspend fun pairAndEnableLatch(device: LockIdentity, isActivation: Boolean): Flow<Result<HandshakeState>> =
        channelFlow { with(PairingConnectFlow(device as UniteDevice, isActivation, this@AccessCodeSynchronizer)) { invoke() } }

    /** The mutual authentication: the lock's challenge, its certificate, the cloud's challenge. */
    suspend fun runVerification(
        lock: UniteDevice,
        channel: SendChannel<Result<HandshakeState>>
    ): Result<Unit> = coroutineScope {
        // coroutineScope returns only after the challenge flow and any children it starts have
        // finished.
        with(PairingChallengeFlow(this@AccessCodeSynchronizer, lock, channel)) { invoke() }
    }

    suspend fun sendAccessCode(
        lock: Lock,
        channel: SendChannel<Result<HandshakeState>>
    ): Result<Unit> = coroutineScope {
        // All the work is done by sendVerificationResult; coroutineScope makes the call wait for
        // any child coroutines it starts.
        sendVerificationResult(lock, channel)
    }

    suspend fun verifyWelviRen(
        lock: Lock,
        channel: SendChannel<Result<HandshakeState>>
    ): Result<Unit> {
        Logger.verbose("Start verifying partner cert")
        return coroutineScope {
            // The verificator's result is returned unchanged; it may also send states on the
            // channel.
            welviRenVerificator.verify(lock, channel)
        }
    }

    private suspend fun sendVerificationResult(lock: Lock, channel: SendChannel<Result<HandshakeState>>): Result<Unit> {
        val lockFlow = coroutineScope {
            // Only the failure of establish is checked; its success value is not used.
            secureChannelEstablisher.establish(lock, channel)
        }
        // A failed channel setup stops here, so SettingAsAuthenticated is never sent and
        // authenticate is never called.
        if (lockFlow.isFailure) return Result.failure(lockFlow.exceptionOrNull() ?: GeneralError.FACTORY.otherError("No exception found"))
        // Sent only once the secure channel is up, and before the lock sets the app as
        // authenticated, so observers see it even if that fails.
        channel.send(Result.success(HandshakeState.SettingAsAuthenticated))
        // map { } drops the value returned by authenticate, so callers see only success or its
        // failure.
        return lock.authenticate().map { }
    }

    companion object
}
