/*
 * Pairs a Halo lock by running the shared mutual-authentication flow inside a channel flow. The
 * lock's certificate check and challenges come from one AuthSteps built at construction.
 */
package app.renlerex

import app.connect.authFlow
import app.connect.mutualAuth
import app.device.LockDevice
import app.handshake.HandshakeState
import app.notification.LockIdentity
import app.security.LockHandshake
import auth.AuthSteps
import auth.LockCertPairing
import auth.LockChallenges
import auth.MutualAuthenticator
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import security.BleLockCertVerificator
import security.Challenger

/**
 * The Halo locks' pairing (BleLockFactory): connect, the mutual authentication (the lock's
 * certificate, the lock's challenge, the cloud's challenge), disconnect. These locks have no latch
 * to enable.
 */
class HaloHandshake(
    challenger: Challenger,
    bleLockCertVerificator: BleLockCertVerificator,
) : LockHandshake, MutualAuthenticator {
    /**
     * Built once per handshake and reused by every authenticate call.
     */
    private val steps = AuthSteps(LockCertPairing(bleLockCertVerificator), LockChallenges(challenger))

    /**
     * The device is cast to LockDevice before mutualAuth runs, so it must be one; isActivation
     * does not change the steps.
     */
    override suspend fun pair(device: LockIdentity, isActivation: Boolean): Flow<Result<HandshakeState>> =
        channelFlow { mutualAuth(device as LockDevice, this@HaloHandshake) }

    /**
     * Returns exactly pair's flow, so asking for the latch adds no extra state.
     */
    override suspend fun pairAndEnableLatch(device: LockIdentity, isActivation: Boolean) = pair(device, isActivation)

    /**
     * mutualAuth calls back here with the flow's channel; coroutineScope returns only after every
     * coroutine that authFlow starts has finished.
     */
    override suspend fun authenticate(device: LockDevice, channel: SendChannel<Result<HandshakeState>>): Result<Unit> =
        coroutineScope { authFlow(steps, device, channel) }
}
