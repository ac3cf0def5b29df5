/*
 * Carries out the cloud side of device mutual authentication through the add-lock cloud module.
 * Each method makes one cloud call inside wrappedRestResponse and turns the response into a
 * Result: a random challenge string, the cloud's digital signature for a given challenge, or Unit
 * once the cloud reports a signature verified. No state is kept between calls.
 */
package restful.services.mutualauthentication

import authentication.DeviceMutualAuthenticator
import u3.GeneralError
import logging.Logger2
import restful.common.CloudModule
import restful.modules.addlock.RestfulAddLockCloudModule
import restful.modules.addlock.request.GetDigitalSignatureRequest
import restful.modules.addlock.request.VerifyDigitalSignatureRequest
import java.util.Locale

class MFDeviceMutualAuthenticatorChallenger(private val addLockCloudModule :
                                                RestfulAddLockCloudModule) : DeviceMutualAuthenticator<String>,
    CloudModule {

    override suspend fun performDeviceChallenge(deviceId : String, challenge : String):
        Result<String> =
        wrappedRestResponse{
            Logger2.info("Mutual Authentication sending challenge to cloud")
            addLockCloudModule.getDigitalSignature(
                    deviceId,
                    GetDigitalSignatureRequest(challenge))
        }.map {
            // Only the signature field is passed on; the rest of the response is dropped.
            it.signature
        }

    override suspend fun verifyRandomChallengeAnswer(deviceId : String, digitalSignature : String):
        Result<Unit>
    =
        wrappedRestResponse {
            Logger2.info("Mutual Authentication sending digital signature to cloud")
            // The device id is lowercased with the default locale before it is sent.
            addLockCloudModule.verifyDigitalSignature(
                    deviceId.lowercase(Locale.getDefault()),
                    VerifyDigitalSignatureRequest(digitalSignature))
        }.let { result ->
            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked first.
                if (result.getOrThrow().verified) {
                    Logger2.info("Mutual Authentication cloud authenticated lock")
                    Result.success(Unit)
                }
                else {
                    // A successful call whose verified flag is false still becomes a failure, so
                    // callers see success only when the cloud confirmed the signature.
                    Logger2.warn("Mutual Authentication cloud did not return digital signature verified")
                    Result.failure(
                            Exception("Mutual Authentication cloud did not return digital signature " +
                                "verified")
                    )
                }
            }
            else {
                Result.failure(result.exceptionOrNull() ?: GeneralError.otherError("No exception found"))
            }
        }

    override suspend fun getRandomChallenge(deviceId : String): Result<String> =
        wrappedRestResponse{
            Logger2.info("Mutual Authentication sending challenge request to cloud")
            // The device id is lowercased here as well, unlike in performDeviceChallenge.
            addLockCloudModule.getRandomChallenge(
                    deviceId.lowercase(Locale.getDefault()))
        }.map {
            it.randomchallenge
        }
}
