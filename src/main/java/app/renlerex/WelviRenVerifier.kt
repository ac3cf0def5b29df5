package app.renlerex

import app.error2.mapResultToDKError as mapToErrorResult
import u3.GeneralError
import crypto.keys.SessionVerifierSource
import kotlinx.coroutines.channels.ProducerScope
import logging.Logger2
import app.welviren.WelviRenSource
import partnercertstep.WelviRenReceived
import partnercertstep.WelviRenStarted
import partnercertstep.WelviRenVerified

internal class WelviRenVerifier(
    private val welviRenSource: WelviRenSource,
    private val deviceId: String,
    private val verifier: SessionVerifierSource,
) {
    /**
     * Emits WelviRenStarted, then WelviRenReceived once the cert is fetched, then either
     * WelviRenVerified or a single failure, and finally closes the channel.
     */
    suspend fun ProducerScope<Result<Any>>.verifyWelviRen() {
        channel.send(Result.success(WelviRenStarted))
        val welviRenGetter = welviRenSource.welviRenGetter
        val certResult = welviRenGetter.getWelviRenForDevice(deviceId)
        // A fetch failure skips WelviRenReceived and verification; its exception goes on to the
        // failure send below.
        val welviRenResult = if (certResult.isFailure) {
            Result.failure(
                certResult.exceptionOrNull()
                    ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        } else {
            val welviRen = certResult.getOrThrow()
            Logger2.info("Getting partner cert success")
            channel.send(Result.success(WelviRenReceived))
            verifier.verify(welviRen)
                .onSuccess {
                    Logger2.info("Verify partner cert success")
                }
                .onFailure {
                    Logger2.error("Verify partner cert failed: $it")
                }
        }
        // Verified is sent only when verify succeeded; otherwise the mapped error is sent in its
        // place.
        if (welviRenResult.isSuccess) channel.send(Result.success(WelviRenVerified))
        welviRenResult
            .mapToErrorResult()
            .onFailure {
                Logger2.error("Request Device To Verify Partner Cert, failed: $it")
                channel.send(Result.failure(it))
            }
        // Close the channel first, then the producer scope itself.
        channel.close()
        close()
    }

}
