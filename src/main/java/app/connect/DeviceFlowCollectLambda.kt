/*
 * Suspends until the access-code flow for a lock reports an outcome. Each emitted step is handed
 * to stepResultLambda2 with this continuation and the channel, and the collection is launched in
 * the receiver scope.
 */
package app.connect

import app.accesscode.AccessCodeSynchronizer
import app.handshake.HandshakeState
import app.notification.LockIdentity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.suspendCoroutine

suspend fun CoroutineScope.deviceFlowCollect(
accessCodeSynchronizer: AccessCodeSynchronizer,
lockIdentity: LockIdentity,
channel: SendChannel<Result<HandshakeState>>
): Result<Unit> = suspendCoroutine { continuation ->
accessCodeSynchronizer.observeAccessCodes(lockIdentity.id, lockIdentity)
    .onEach {
        // Only stepResultLambda2 resumes the continuation, so this function stays suspended until
        // it does.
        stepResultLambda2(it, continuation, channel)
    }
    .launchIn(this)
}
