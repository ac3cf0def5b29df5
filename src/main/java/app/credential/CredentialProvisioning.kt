package app.credential

import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import latch.LatchController
import security.SecurityStore

/** The Unite lock's latch, read over its channel; the lock's credential store, verifier and access code repository come with it. */
class CredentialProvisioning(
    private val securityStore: SecurityStore,
    private val verifier: AccessVerifier,
    private val repository: AccessCodeRepository,
    private val deviceId: String,
    private val channel: () -> BleChannel?,
    private val session: () -> BleChannel?,
) : LatchController {
    override suspend fun getLatchState(): Result<Any> =
        (channel() as? LockSession)?.getLatchState()?.orUnit() ?: noChannel("getLatchState")
}
