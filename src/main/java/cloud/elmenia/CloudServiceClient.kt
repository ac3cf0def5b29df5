/*
 * Turns GraphQL operations run through the injected ApolloClient into Kotlin Result values for
 * CloudService callers. Every method follows one path: build the generated operation from its
 * arguments, run it as a query or mutation through the matching wrap helper, pull out the single
 * field it cares about, and pass the outcome through mapFailureToCloudError. A missing field
 * becomes CloudError.Other with a code string chosen per method. The class holds no state besides
 * the client, and nothing here forces an order between calls.
 */
package cloud.elmenia

import com.assaabloy.smartdevicekit.preset.mf.graphql.AddBLEAccessCodeMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.BLEAccessCodeListSyncMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetAccessCodesByAppClientIdQuery
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetBLEAccessCodeListQuery
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetDigitalSignatureEncryptionQuery
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetDigitalSignatureQuery
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetPartnerCertificateQuery
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetRandomChallengeQuery
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyDigitalSignatureEncryptionQuery
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyDigitalSignatureQuery
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyLockCertificateQuery
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.wrapResponseToResultMutationData
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.wrapResponseToResultQueryData
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.CloudError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToCloudError
import u3.GeneralError
import com.apollographql.apollo3.ApolloClient

/**
 * The ApolloClient is the only field; each suspend method uses it for one operation and keeps
 * nothing between calls.
 */
public class CloudServiceClient(private val apolloClient: ApolloClient) : CloudService {
    /**
     * Sends the device name, partner id and encrypted issuer signature for checking, and returns
     * the verification object the server sends back.
     */
    public override suspend fun verifyDigitalSignatureEncryption(
        deviceName: String,
        partnerId: String,
        encryptedIssuerJWTSignature: String
    ): Result<VerifyDigitalSignatureEncryptionQuery.VerifyDigitalSignatureEncryption> {
        val response = apolloClient.query(
            VerifyDigitalSignatureEncryptionQuery(
                deviceName,
                partnerId,
                encryptedIssuerJWTSignature
            )
        ).wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked first; data can still be
            // null, so the safe call is needed.
            val data = response.getOrThrow()
            // A missing payload is reported directly, without the cloud error mapping
            val verification = data?.verifyDigitalSignatureEncryption
                ?: return Result.failure(CloudError.Other("UnableVerifyDeviceDigitalSignature"))
            Result.success(verification)
        } else {
            // Passes on the exception from the wrapped response, and creates a GeneralError only
            // if no exception is present.
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        // Successes and failures from the wrap helper reach mapFailureToCloudError here, while the
        // early returns above skip it.
        return result.mapFailureToCloudError()
    }

    /**
     * Sends the device name and an encrypted challenge JWT; a null data object or a null
     * getDigitalSignature field both give CloudError.Other("UnablePerformDeviceChallenge").
     */
    public override suspend fun getDigitalSignature(
        deviceName: String,
        challengeDigitalSigEncryptedJWT: String
    ): Result<GetDigitalSignatureQuery.GetDigitalSignature> {
        val response = apolloClient.query(
            GetDigitalSignatureQuery(
                deviceName,
                challengeDigitalSigEncryptedJWT
            )
        ).wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            val signature = data?.getDigitalSignature
                ?: return Result.failure(CloudError.Other("UnablePerformDeviceChallenge"))
            Result.success(signature)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }

    /**
     * Runs a mutation rather than a query, so it uses the mutation wrap helper; a missing
     * addBLEAccessCode field is reported as CloudError.Other("InternalError").
     */
    public override suspend fun addBleAccessCode(
        partnerId: String
    ): Result<AddBLEAccessCodeMutation.AddBLEAccessCode> {
        val response = apolloClient.mutation(AddBLEAccessCodeMutation(partnerId))
            .wrapResponseToResultMutationData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            val code = data?.addBLEAccessCode
                ?: return Result.failure(CloudError.Other("InternalError"))
            Result.success(code)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }

    /**
     * Sends the device name and challenge signature and returns the encryption payload, or
     * CloudError.Other("UnableGetCloudSignature") when the field is absent.
     */
    public override suspend fun getDigitalSignatureEncryption(
        deviceName: String,
        challengeDigitalSignature: String
    ): Result<GetDigitalSignatureEncryptionQuery.GetDigitalSignatureEncryption> {
        val response = apolloClient.query(
            GetDigitalSignatureEncryptionQuery(
                deviceName,
                challengeDigitalSignature
            )
        ).wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            val encryption = data?.getDigitalSignatureEncryption
                ?: return Result.failure(CloudError.Other("UnableGetCloudSignature"))
            Result.success(encryption)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }

    /**
     * Looks up the access code list by serial number; a null list object gives "InternalError",
     * which is the same code the other access-code methods use.
     */
    public override suspend fun getBleAccessCodeList(
        serialNumber: String
    ): Result<GetBLEAccessCodeListQuery.GetBLEAccessCodeList> {
        val response = apolloClient.query(GetBLEAccessCodeListQuery(serialNumber)).wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            val list = data?.getBLEAccessCodeList
                ?: return Result.failure(CloudError.Other("InternalError"))
            Result.success(list)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }

    /**
     * Sends the serial number and the code list string as a mutation, and returns only the lock id
     * from the reply, not the whole response object.
     */
    public override suspend fun syncBleAccessCodeList(
        serialNumber: String,
        codeListToSync: String
    ): Result<String> {
        val response = apolloClient.mutation(BLEAccessCodeListSyncMutation(serialNumber, codeListToSync))
            .wrapResponseToResultMutationData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            // The safe-call chain gives null if data, the sync result, the onLockId fragment or
            // lockId itself is null; with Apollo, onLockId is null when the returned object is not
            // of that fragment's type.
            val lockId = data?.bLEAccessCodeListSync?.onLockId?.lockId
            // An empty string is rejected as well, so lockId "" gives
            // CloudError.Other("InternalError"); the isNullOrEmpty contract also smart-casts
            // lockId to String for the success branch.
            if (lockId.isNullOrEmpty()) {
                return Result.failure(CloudError.Other("InternalError"))
            }
            Result.success(lockId)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }

    /**
     * Fetches the access codes for one app client id and returns them as a list of non-null
     * entries.
     */
    public override suspend fun getAccessCodesByAppClientId(
        appClientId: String
    ): Result<List<GetAccessCodesByAppClientIdQuery.GetAccessCodesByAppClientId>> {
        val response = apolloClient.query(GetAccessCodesByAppClientIdQuery(appClientId))
            .wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            val accessCodes = data?.getAccessCodesByAppClientId
                ?: return Result.failure(CloudError.Other("InternalError"))
            // Null entries are dropped, so [a, null, b] becomes [a, b]; a list that holds only
            // nulls becomes an empty success, not a failure.
            Result.success(accessCodes.filterNotNull())
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }

    /**
     * Checks a JWT-encoded signature for the named device; a missing field gives
     * "UnableVerifyDeviceDigitalSignature", the same code verifyDigitalSignatureEncryption uses,
     * so callers cannot tell the two apart by code alone.
     */
    public override suspend fun verifyDigitalSignature(
        deviceName: String,
        encodedJWTGeneratedSignature: String
    ): Result<VerifyDigitalSignatureQuery.VerifyDigitalSignature> {
        val response = apolloClient.query(
            VerifyDigitalSignatureQuery(
                deviceName,
                encodedJWTGeneratedSignature
            )
        ).wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            val verification = data?.verifyDigitalSignature
                ?: return Result.failure(CloudError.Other("UnableVerifyDeviceDigitalSignature"))
            Result.success(verification)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }


    /**
     * Get partner's certificate
     */
    public override suspend fun getPartnerCertificate(
        deviceName: String
    ): Result<GetPartnerCertificateQuery.GetPartnerCertificate> {
        // Queries by device name only; a null data object or a null getPartnerCertificate field
        // gives CloudError.Other("UnableToGetWelviRenForDevice").
        val response = apolloClient.query(GetPartnerCertificateQuery(deviceName))
            .wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            val certificate = data?.getPartnerCertificate
                ?: return Result.failure(CloudError.Other("UnableToGetWelviRenForDevice"))
            Result.success(certificate)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }

    /**
     * Verify certificate
     */
    public override suspend fun verifyLockCertificate(
            encryptedCertificate: String,
            encryptedIssuerJWTSignature: String
    ): Result<VerifyLockCertificateQuery.VerifyLockCertificate> {
        // Sends the encrypted certificate with its encrypted issuer signature, and unlike the
        // device methods takes no device name.
        val response = apolloClient.query(
                VerifyLockCertificateQuery(
                        encryptedCertificate,
                        encryptedIssuerJWTSignature
                )
        ).wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            // A missing verifyLockCertificate field gives
            // CloudError.Other("UnableVerifyDeviceCert"), returned before mapFailureToCloudError.
            val certificate = data?.verifyLockCertificate
                    ?: return Result.failure(CloudError.Other("UnableVerifyDeviceCert"))
            Result.success(certificate)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }

    /**
     * Asks the server for a random challenge for the named device; the result is returned as
     * received, with no checks on its content.
     */
    public override suspend fun getRandomChallenge(
            deviceName: String
    ): Result<GetRandomChallengeQuery.GetRandomChallenge> {
        val response = apolloClient.query(GetRandomChallengeQuery(deviceName))
                .wrapResponseToResultQueryData()
        val result = if (response.isSuccess) {
            val data = response.getOrThrow()
            // A null data object or a null getRandomChallenge field gives
            // CloudError.Other("UnableToGetRandomChallenge").
            val challenge = data?.getRandomChallenge
                    ?: return Result.failure(CloudError.Other("UnableToGetRandomChallenge"))
            Result.success(challenge)
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.create("No exception found"))
        }
        return result.mapFailureToCloudError()
    }
}
