/*
 * Runs a key exchange inside a producer coroutine and reports the outcome on its channel. Three
 * establishment steps run in order: generate and sign credentials, exchange and verify key
 * material, then calculate the decryption key. Each step feeds the next, and a failure skips every
 * later step. The channel is closed at the end.
 */
package app.keyexchange

import u3.GeneralError
import keyexchangestep.KeyExchangeCompleted
import crypto.keys.SessionSignerSource
import kotlinx.coroutines.channels.ProducerScope
import logging.Logger2
import app.lock.keys.SecureChannelEstablishment

internal class KeyExchangeCoroutine(
    private val establishment: SecureChannelEstablishment,
    private val deviceId: String,
    private val exchanger: SessionSignerSource,
) {
    suspend fun ProducerScope<Result<Any>>.exchangeKeys() {
        // Any exception thrown here is caught and sent on as a failure.
        runCatching {
            val credentialsResult = establishment.generateAndSign(deviceId, channel)
            val cred = if (credentialsResult.isFailure) {
                Result.failure(
                    credentialsResult.exceptionOrNull()
                        ?: GeneralError.otherError(GeneralError.GENERIC, "No exception found")
                )
            } else {
                val appCredentials = credentialsResult.getOrThrow()
                // Runs only when signing succeeded; the key pair, credentials and key material are
                // bundled so the next step gets all three.
                establishment.exchangeAndVerify(
                    deviceId,
                    exchanger,
                    appCredentials,
                    channel
                ).map { keyMaterial ->
                    Triple(appCredentials.getAppKeyPair(), appCredentials, keyMaterial)
                }.onFailure {
                    Logger2.error("Exchanging KeyAndSalt failed, error: $it")
                }
            }
            // Runs only on success; an exception thrown inside escapes to runCatching rather than
            // becoming this result's failure.
            val result = cred.map { (keyPair, appCredentials, keyMaterial) ->
                establishment.calculateDecryptionKey(
                    deviceId,
                    keyPair,
                    appCredentials,
                    keyMaterial,
                    channel,
                )
            }
            // The computed key is never sent; consumers only get the completion marker.
            if (result.isSuccess) channel.send(Result.success(KeyExchangeCompleted))
            result.onFailure { channel.send(Result.failure(it)) }
        }.onFailure { channel.trySend(Result.failure(it)) }
        // Close the channel first, then the producer scope itself.
        channel.close()
        close()
    }
}
