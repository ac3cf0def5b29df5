package app.cache

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import auth.DataSymmetricChallengeController
import operation.ChallengeOperation
import operations.ResponseOperation

/**
 * The lock's data symmetric challenge, over the lock's channel: the lock's random challenge, the
 * app's challenge that the lock answers, and the answer to the lock's challenge. On the Unite lock
 * these are its card channel's challenge request, challenge and signature.
 */
class CacheWriter(private val channel: () -> BleChannel?) : DataSymmetricChallengeController, storage.CacheWriter {
    override suspend fun getRandomChallenge(): Result<String> =
        when (val lock = channel()) {
            is ChallengeOperation -> lock.runChallenge().map { it.toString() }
            is operations.ChallengeOperation -> lock.requestChallenge().map { it.toString() }
            else -> noChannel("getRandomChallenge")
        }

    override suspend fun solveChallenge(challenge: String?): Result<Unit> =
        when (val lock = channel()) {
            is ChallengeOperation -> lock.exchangeChallenge(challenge.orEmpty()).map { }
            is ResponseOperation -> asResult(lock.sendChallenge(challenge.orEmpty())).map { }
            else -> noChannel("solveChallenge")
        }

    override suspend fun verifyChallengeAnswer(answer: String?): Result<Unit> =
        when (val lock = channel()) {
            is ChallengeOperation -> lock.exchangeResponse(answer.orEmpty())
            is ResponseOperation -> asResult(lock.sendResponse(answer.orEmpty())).map { }
            else -> noChannel("verifyChallengeAnswer")
        }

    override suspend fun currentState(): Result<Any> =
        (channel() as? LockSession)?.clear()?.let(::asResult) ?: noChannel("currentState")

    override suspend fun initialize(deviceId: String): Result<Any> =
        (channel() as? LockSession)?.sendSecureCommand(deviceId)?.let(::asResult) ?: noChannel("initialize")

    override suspend fun deriveKey(deviceId: String): Result<Any> =
        (channel() as? LockSession)?.sendDeviceName(deviceId)?.let(::asResult) ?: noChannel("deriveKey")

    /** Some channels answer with a Result, others with its value. */
    private fun asResult(answer: Any?): Result<Any> =
        if (answer is Result<*>) (answer as Result<Any?>).orUnit() else Result.success(answer ?: Unit)
}
