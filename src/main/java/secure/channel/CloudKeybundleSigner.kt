/*
 * Signs and verifies data through the cloud client behind the given module, passing the credential
 * id lowercased in the default locale. Signing returns only the signature field of the cloud
 * result. Verification succeeds only when the cloud reports verified as true, and cloud failures
 * pass through unchanged. Both results go through mapFailureToExternalError before returning.
 */
package secure.channel

import cloud.elmenia.AddLockCloudModule
import cloud.elmenia.CloudServiceClient
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToExternalError
import u3.ConnectivityError
import u3.GeneralError
import java.util.Locale
import logging.Logger2
import signing.DkDataDocumentSigner

/**
 * The module must also be a CloudServiceClient, or each call throws a ClassCastException.
 */
internal class CloudKeybundleSigner(private val addLockCloudModule: AddLockCloudModule) : DkDataDocumentSigner {

    override suspend fun sign(data: String, credentialId: String): Result<String> {
        return (
            (addLockCloudModule as CloudServiceClient).getDigitalSignatureEncryption(credentialId.lowercase(Locale.getDefault()), data)
                .map { it.signature }).mapFailureToExternalError()
    }

    override suspend fun verify(data: String, signature: String, credentialId: String): Result<Unit> {
        return (
            (addLockCloudModule as CloudServiceClient).verifyDigitalSignatureEncryption(credentialId.lowercase(Locale.getDefault()), data, signature)
                .let {
            if (it.isSuccess) {
                // A null or false verified flag is logged and returned as a secure channel
                // failure.
                if (it.getOrThrow().verified == true) {
                    Result.success(Unit)
                } else {
                    Logger2.forest.log("Secure Channel Establishment cloud did not return digital signature verified")
                    Result.failure(ConnectivityError.FACTORY.secureChannelFailure("Secure Channel Establishment cloud did not return digital signature verified"))
                }
            } else Result.failure(it.exceptionOrNull() ?: GeneralError.FACTORY.create("No exception found"))
        }).mapFailureToExternalError()
    }
}
