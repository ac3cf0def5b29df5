/*
 * Runs a three-step handshake: it fetches a random challenge from the cloud for deviceId, passes
 * it to lock.exchangeChallenge to get a signature, then sends that signature back to the cloud for
 * verification. Each step runs only if the previous Result succeeded. Otherwise the earlier
 * failure is carried forward unchanged, so the first error reaches the end. Progress goes on the
 * producer channel in order: Started, ChallengeReceived, ChallengeAnswered, then Success or a
 * failure, and the channel is closed last.
 */
package app.renlerex

import app.error2.ErrorMapper
import cloud.CloudChallengeFactory
import crypto.keys.SecureStorage
import u3.GeneralError
import kotlinx.coroutines.channels.ProducerScope
import lock.AccountEvent
import logging.Logger2

class CloudChallengeSync(
    private val lock: SecureStorage<String>,
    private val cloudFactory: CloudChallengeFactory,
    private val deviceId: String
) {
    suspend fun run(scope: ProducerScope<Result<AccountEvent>>) {
        scope.channel.send(Result.success(AccountEvent.Started))

        Logger2.forest.info("AddLock get challenge from cloud")
        val challengeResult =
            cloudFactory.getRandomChallenge(deviceId)

        val signatureResult: Result<String> = if (challengeResult.isSuccess) {
            val challenge = challengeResult.getOrThrow()
            scope.channel.send(Result.success(AccountEvent.ChallengeReceived))
            Logger2.forest.info("AddLock sending challenge to lock")
            lock.exchangeChallenge(challenge)
        } else {
            Result.failure(challengeResult.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }

        val challengeAnswerResult: Result<Unit> = if (signatureResult.isSuccess) {
            val signature = signatureResult.getOrThrow()
            scope.channel.send(Result.success(AccountEvent.ChallengeAnswered))
            Logger2.forest.info("AddLock sending signature to cloud")
            cloudFactory.verifyRandomChallengeAnswer(deviceId, signature)
        } else {
            Result.failure(signatureResult.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }

        if (challengeAnswerResult.isSuccess) {
            scope.channel.send(Result.success(AccountEvent.Success))
        }

        // Whatever Result mapError returns, only its failure is sent. A success sends nothing more
        // here, since Success was already emitted above.
        ErrorMapper.mapError(challengeAnswerResult)
            .onFailure {
                scope.channel.send(Result.failure(it))
            }

        // Closing ends the stream for the collector, so no send may follow this point.
        scope.channel.close()
        scope.close()
    }
}
