/*
 * Runs the handshake in the other direction from CloudChallengeSync: the challenge comes from
 * lock.clear(), goes to the cloud through performDeviceChallenge with deviceId, and the returned
 * answer is handed to lock.exchangeSignature. Each step runs only when the previous Result
 * succeeded. Otherwise the earlier failure flows through unchanged, so one error reaches the end.
 * The channel receives Started, ChallengeReceived, ChallengeAnswered, then Success or a failure
 * mapped by ErrorMapper.
 */
package app.renlerex

import app.error2.ErrorMapper
import cloud.CloudChallengeFactory
import crypto.keys.SecureStorage
import u3.GeneralError
import kotlinx.coroutines.channels.ProducerScope
import lock.AccountEvent
import logging.Logger2

class SignatureChallengeSync(
    private val lock: SecureStorage<String>,
    private val cloudFactory: CloudChallengeFactory,
    private val deviceId: String
) {
    suspend fun run(scope: ProducerScope<Result<AccountEvent>>) {

        scope.channel.send(Result.success(AccountEvent.Started))

        Logger2.forest.info("Start getting challenge from lock")
        // Here lock.clear() yields the challenge string as a Result. If it fails, both later steps
        // are skipped.
        val getChallengeResult = lock.clear()
        val readChallengeResult: Result<String> = if (getChallengeResult.isSuccess) {
            val challenge = getChallengeResult.getOrThrow()
            scope.channel.send(Result.success(AccountEvent.ChallengeReceived))
            Logger2.forest.info("Start sending challenge to remote")
            cloudFactory.performDeviceChallenge(deviceId, challenge).also {
                it.onFailure { e ->
                    Logger2.forest.error("Sending challenge to remote failed: $e")
                }
            }
        } else {
            Result.failure(getChallengeResult.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }

        val challengeResult: Result<Unit> = if (readChallengeResult.isSuccess) {
            val answer = readChallengeResult.getOrThrow()
            scope.channel.send(Result.success(AccountEvent.ChallengeAnswered))
            Logger2.forest.info("Start verifying signature challenge answer")
            lock.exchangeSignature(answer).also {
                it.onFailure { e ->
                    Logger2.forest.error("Verifying signature challenge answer failed: $e")
                }
            }
        } else {
            Result.failure(readChallengeResult.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }

        if (challengeResult.isSuccess) {
            scope.channel.send(Result.success(AccountEvent.Success))
        }

        ErrorMapper.mapError(challengeResult)
            .onFailure {
                Logger2.forest.error("AddLock failed: $it")
                scope.channel.send(Result.failure(it))
            }

        // Closing the channel and then the scope ends the producer, so the collector's stream
        // completes after the last event.
        scope.channel.close()
        scope.close()
    }
}
