/*
 * Runs the cloud's half of a lock's mutual authentication through one CloudService. The challenger
 * gets, signs and checks challenges, and a second object checks the lock's certificate and fetches
 * the partner certificate; each reply is mapped to the one field the caller needs.
 */
package mutualauth

import app.state.MutualAuthConfiguration
import cloud.elmenia.AddLockCloudModule
import cloud.elmenia.CloudService
import crypto.keys.WelviRenSource
import devicecert.DeviceCertificate
import java.util.Locale

/**
 * The mutual authentication with a lock through the kit's GraphQL cloud, as
 * `restful.services.mutualauthentication.RestfulMFMutualAuthConfiguration` does it over REST: the
 * cloud gives the random challenge, signs the lock's challenge, checks the lock's answer and its
 * certificate, and holds the partner certificate.
 */
class GraphQLMutualAuthConfiguration(addLockCloudModule: AddLockCloudModule) : MutualAuthConfiguration {
    /**
     * The cast runs at construction, so a module that is not a CloudService throws
     * ClassCastException there rather than at the first call.
     */
    private val cloud = addLockCloudModule as CloudService

    override val challenger: MutualAuthChallenger = object : MutualAuthChallenger {
        // The device id is lowercased with the default locale here, in verifyRandomChallengeAnswer
        // and in verifyDeviceCert; performDeviceChallenge and getWelviRenForDevice pass it as
        // given.
        override suspend fun getRandomChallenge(deviceId: String): Result<String> =
            cloud.getRandomChallenge(deviceId.lowercase(Locale.getDefault())).map { it.randomchallenge }

        override suspend fun performDeviceChallenge(deviceId: String, challenge: String): Result<String> =
            cloud.getDigitalSignature(deviceId, challenge).map { it.signature }

        override suspend fun verifyRandomChallengeAnswer(deviceId: String, digitalSignature: String): Result<Unit> =
            cloud.verifyDigitalSignature(deviceId.lowercase(Locale.getDefault()), digitalSignature).mapCatching {
                // mapCatching turns a reply with verified false into a failed Result carrying this
                // exception, while a failed cloud call stays failed as it was.
                if (!it.verified) throw Exception("Mutual Authentication cloud did not return digital signature verified")
            }
    }

    private val certificator = object : DeviceCertVerificator, WelviRenSource {
        override suspend fun verifyDeviceCert(cert: DeviceCertificate, deviceId: String): Result<Unit> =
            cloud.verifyLockCertificate(cert.payload(), deviceId.lowercase(Locale.getDefault())).mapCatching {
                if (!it.verified) throw SecurityException("Device certificate was not verified")
            }

        override suspend fun getWelviRenForDevice(deviceId: String): Result<String> =
            cloud.getPartnerCertificate(deviceId).map { it.certificate }
    }

    override val deviceCertVerificator: DeviceCertVerificator = certificator
    override val welviRenGetter: WelviRenSource = certificator
}
