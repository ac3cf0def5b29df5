/*
 * Runs a three-stage key exchange with a device and reports it as a stream of progress steps.
 * generateAndSign makes a key pair and salt and signs material derived from them.
 * exchangeAndVerify sends those credentials to the peer and checks the signature on its reply.
 * calculateDecryptionKey combines both sides' keys and salts and saves the result under the device
 * id. establishChannel chains the stages and stops at the first failure, and establish adapts that
 * flow to a lock and HandshakeState updates.
 */
package app.lock.keys

import app.crypto.toEcPoint
import app.handshake.HandshakeState
import app.jalnoto.Lock2
import app.error2.mapResultToDKError
import channelstate.CalculatingDecryptionKey
import channelstate.ChannelEstablished
import channelstate.ExchangingKeyAndSalt
import channelstate.SecureChannelStep
import channelstate.SigningSalt
import channelstate.VerifyingSignature
import codec.toBase64
import crypto.AppCredentials
import crypto.SaltBuffer
import crypto.SignatureBuffer
import crypto.keys.KeyMaterial
import crypto.keys.SessionSignerSource
import u3.GeneralError
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import logging.Logger2
import security.SecurityStore
import signing.DkDataDocumentSigner
import securechannel.SecureChannelProvider
import java.security.KeyPair

class SecureChannelEstablishment(
    private val securityStore: SecurityStore,
    val dkDataDocumentSigner: DkDataDocumentSigner
) : SecureChannelProvider<SessionSignerSource> {

    override fun establishChannel(deviceId: String, device: SessionSignerSource): Flow<Result<SecureChannelStep>> {
        // Runs the handshake steps in order; every step reports its progress through this channel
        return channelFlow {
            // Each stage runs only if the one before it succeeded. The first failure is emitted
            // once and nothing follows it, so the flow carries progress steps and at most one
            // failure from these stages.
            generateAndSign(deviceId, this)
                .onSuccess { credentials ->
                    exchangeAndVerify(deviceId, device, credentials, this)
                        .onSuccess { workerKey ->
                            calculateDecryptionKey(deviceId, credentials.appKeyPair, credentials, workerKey, this)
                        }
                        .onFailure { send(Result.failure(it)) }
                }
                .onFailure { send(Result.failure(it)) }
        }
    }

    override suspend fun establish(lock: Lock2, channel: SendChannel<Result<HandshakeState>>): Result<Unit> {
        // The lock answers the app's key material with its own (sendSecureChannelRequest).
        val signer = object : SessionSignerSource {
            // The reply is cast to KeyMaterial inside map, so a reply of another type throws here
            // instead of giving a failed Result.
            override suspend fun sign(payload: KeyMaterial) = lock.sendSecureChannelRequest(payload).map { it as KeyMaterial }
        }
        // Stays success unless the flow emits a failure. Failures are not forwarded to channel;
        // they are returned only after collection ends.
        var outcome = Result.success(Unit)
        establishChannel(lock.id, signer).collect { step ->
            step.onSuccess {
                // Each channel step becomes the matching handshake state; for example,
                // VerifyingSignature becomes VerifyingKeyAndSalt.
                channel.send(Result.success(when (it) {
                    SigningSalt -> HandshakeState.SigningKeyAndSalt
                    ExchangingKeyAndSalt -> HandshakeState.ExchangingKeyAndSalt
                    VerifyingSignature -> HandshakeState.VerifyingKeyAndSalt
                    CalculatingDecryptionKey -> HandshakeState.SynchronizingKey
                    ChannelEstablished -> HandshakeState.SynchronizedKey
                }))
            }.onFailure { outcome = Result.failure(it) }
        }
        return outcome
    }

    private suspend fun generateAndSign(alias: String, channel: SendChannel<Result<SecureChannelStep>>): Result<AppCredentials> {
        val salt = SaltBuffer()
        Logger2.forest.verbose("SecureChannelEstablishment generated appSalt")
        // A new salt and a key pair are requested on each call, so every handshake signs its own
        // values.
        val keyPair = securityStore.generateKeyPair()
        val ecdhPublicKey = keyPair.public.toEcPoint().bytes
        val ecdhKeyAndDerivedSalt = securityStore.deriveSaltAndKey(ecdhPublicKey, salt.bytes)
        Logger2.forest.verbose("SecureChannelEstablishment generated saltAndEcdhKey with size ${ecdhKeyAndDerivedSalt.size}")
        // SigningSalt is reported before signing starts, so a signing failure follows this step in
        // the flow.
        channel.send(Result.success(SigningSalt))
        val ecdhKeyAndDerivedSaltBase64 = ecdhKeyAndDerivedSalt.toBase64()

        return dkDataDocumentSigner.sign(ecdhKeyAndDerivedSaltBase64, alias).map { signature ->
            val signatureBuffer = SignatureBuffer().withHex(signature)
            AppCredentials(keyPair, keyPair.public.toEcPoint().bytes, salt.bytes, signatureBuffer.bytes)
        }.mapResultToDKError()
    }

    private suspend fun calculateDecryptionKey(alias: String, ecdhPrivateKey: KeyPair, appSaltAndKey: AppCredentials,
                                               workerKey: KeyMaterial,
                                               channel: SendChannel<Result<SecureChannelStep>>) {
        // ChannelEstablished is sent only after saveDecryptionKey, so listeners see it once the
        // key is stored.
        channel.send(Result.success(CalculatingDecryptionKey))
        // Mixes the app's private key and salt with the lock's key and salt; the returned public
        // key is saved with the decryption key under the alias.
        val (publicKey, decryptionKey) = securityStore.deriveDecryptionKey(alias, ecdhPrivateKey, appSaltAndKey.salt,
            workerKey.key, workerKey.salt)
        Logger2.forest.verbose("SecureChannelEstablishment calculated decryptionKey with size: ${decryptionKey.size}")
        securityStore.saveDecryptionKey(alias, publicKey, decryptionKey)
        channel.send(Result.success(ChannelEstablished))
    }

    private suspend fun exchangeAndVerify(alias: String, keyParams: SessionSignerSource, appSaltAndKey: AppCredentials, channel: SendChannel<Result<SecureChannelStep>>): Result<KeyMaterial> {
        Logger2.forest.verbose("Start exchanging key and salt")
        channel.send(Result.success(ExchangingKeyAndSalt))
        // The peer receives the app credentials and answers with its key, its salt and, in nonce,
        // its signature.
        val keyResult = keyParams.sign(appSaltAndKey)
        if (keyResult.isFailure) {
            return Result.failure(
                keyResult.exceptionOrNull() ?: GeneralError.create(GeneralError.GENERIC, "No exception found")
            )
        }
        val key = keyResult.getOrThrow()
        channel.send(Result.success(VerifyingSignature))
        // The lock's signature comes in the nonce; the document it signed is its key and salt,
        // Base64 encoded as the app's own are in generateAndSign.
        val workerSignature = key.nonce.toBase64()
        val workerDocument = securityStore.deriveSaltAndKey(key.key, key.salt).toBase64()
        val workerCertificate = dkDataDocumentSigner.verify(workerSignature, workerDocument, alias)
            .map { key }

        workerCertificate.onFailure {
            Logger2.forest.debug("Failed to verify signature, error: ${it}")
        }

        return workerCertificate.mapResultToDKError()
    }
}
