/*
 * Signs and verifies documents for a device through the add-lock cloud service, reporting the
 * outcome as a Kotlin Result instead of throwing. Each call lowercases the device id with the
 * default locale to form the lock id and wraps the REST call. Signing then keeps only the returned
 * signature, while verification turns a response whose verified flag is false into a failure.
 */
package restful.services.securecommunication

import u3.GeneralError
import logging.Logger2
import restful.common.CloudModule
import restful.modules.addlock.RestfulAddLockCloudModule
import restful.modules.addlock.request.GetDigitalSignatureEncryptionRequest
import restful.modules.addlock.request.VerifyDigitalSignatureEncryptionRequest
import signing.DkDataDocumentSigner
import java.util.Locale

class RestfulMFDKDocumentSigner(
    private val addLockCloudModule: RestfulAddLockCloudModule
) : DkDataDocumentSigner, CloudModule {
    override suspend fun sign(document: String, deviceId: String): Result<String> {
        return wrappedRestResponse {
            addLockCloudModule.getDigitalSignatureEncryption(
                lockId = deviceId.lowercase(Locale.getDefault()),
                body = GetDigitalSignatureEncryptionRequest(document)
            )
        }.map { signResponse ->
            signResponse.signature
        }
    }

    override suspend fun verify(signature: String, document: String, deviceId: String): Result<Unit> {
        val verifyResponse = wrappedRestResponse {
            addLockCloudModule.verifyDigitalSignatureEncryption(
                lockId = deviceId.lowercase(Locale.getDefault()),
                body = VerifyDigitalSignatureEncryptionRequest(signature, document)
            )
        }
        // A successful call is not enough: the response's verified flag must also be true, or a
        // failure is logged and returned.
        return if (verifyResponse.isSuccess) {
            if (verifyResponse.getOrThrow().verified) {
                Result.success(Unit)
            } else {
                Logger2.error("Secure Channel Establishment cloud did not return digital signature verified")
                Result.failure(Exception("Secure Channel Establishment cloud did not return digital signature verified"))
            }
        } else {
            // Falls back to a general error when the failed result carries no exception, so the
            // failure always has a cause.
            Result.failure(
                verifyResponse.exceptionOrNull()
                    ?: GeneralError.otherError("No exception found")
            )
        }
    }
}
