package app.cache

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import auth.DataSymmetricChallengeController
import operation.ChallengeOperation

/**
 * The lock's data symmetric challenge, over the lock's channel: the lock's random challenge, the
 * app's challenge that the lock answers, and the answer to the lock's challenge. On the Unite lock
 * these are its card channel's challenge request, challenge and signature.
 */
class CacheWriter(private val channel: () -> BleChannel?) : DataSymmetricChallengeController, storage.CacheWriter {
    override suspend fun getRandomChallenge(): Result<String> =
        (channel() as? ChallengeOperation)?.runChallenge()?.map { it.toString() } ?: noChannel("getRandomChallenge")

    override suspend fun solveChallenge(challenge: String?): Result<Unit> =
        (channel() as? ChallengeOperation)?.exchangeChallenge(challenge.orEmpty())?.map { } ?: noChannel("solveChallenge")

    override suspend fun verifyChallengeAnswer(answer: String?): Result<Unit> =
        (channel() as? ChallengeOperation)?.exchangeResponse(answer.orEmpty()) ?: noChannel("verifyChallengeAnswer")

    override suspend fun currentState(): Result<Any> =
        (channel() as? LockSession)?.clear()?.let(::asResult) ?: noChannel("currentState")

    override suspend fun initialize(deviceId: String): Result<Any> =
        (channel() as? LockSession)?.sendSecureCommand(deviceId)?.let(::asResult) ?: noChannel("initialize")

    override suspend fun deriveKey(deviceId: String): Result<Any> =
        (channel() as? LockSession)?.sendDeviceName(deviceId)?.let(::asResult) ?: noChannel("deriveKey")

    /** The card channel answers with a Result, or with its value. */
    private fun asResult(answer: Any): Result<Any> =
        if (answer is Result<*>) (answer as Result<Any?>).orUnit() else Result.success(answer)
}
