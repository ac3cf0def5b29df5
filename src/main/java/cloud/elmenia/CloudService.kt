/*
 * Every call suspends and answers with a Kotlin Result, which the caller must unwrap: on success
 * it holds the generated GraphQL type named in the signature. Six of the eleven calls take the
 * lock's device name, the two access code list calls take its serial number, and one lookup takes
 * an app client id.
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

/**
 * The device kit's cloud calls over GraphQL (the RESTful ones are
 * `restful.modules.addlock.RestfulAddLockCloudModule`): the lock's certificate and challenges, the
 * digital signatures of the secure channel and the access code lists. [CloudServiceClient] sends them.
 */
interface CloudService : AddLockCloudModule {
    suspend fun verifyDigitalSignatureEncryption(
        deviceName: String,
        partnerId: String,
        encryptedIssuerJWTSignature: String
    ): Result<VerifyDigitalSignatureEncryptionQuery.VerifyDigitalSignatureEncryption>

    /**
     * Takes an encrypted JWT challenge, where getDigitalSignatureEncryption takes a challenge
     * signature.
     */
    suspend fun getDigitalSignature(
        deviceName: String,
        challengeDigitalSigEncryptedJWT: String
    ): Result<GetDigitalSignatureQuery.GetDigitalSignature>

    /**
     * Typed by a mutation rather than a query, and keyed by partner id rather than device name.
     */
    suspend fun addBleAccessCode(
        partnerId: String
    ): Result<AddBLEAccessCodeMutation.AddBLEAccessCode>

    suspend fun getDigitalSignatureEncryption(
        deviceName: String,
        challengeDigitalSignature: String
    ): Result<GetDigitalSignatureEncryptionQuery.GetDigitalSignatureEncryption>

    /**
     * Keyed by serial number, as is syncBleAccessCodeList, not by device name.
     */
    suspend fun getBleAccessCodeList(
        serialNumber: String
    ): Result<GetBLEAccessCodeListQuery.GetBLEAccessCodeList>

    /**
     * Unlike the other calls, answers a plain String rather than a generated response type.
     */
    suspend fun syncBleAccessCodeList(
        serialNumber: String,
        codeListToSync: String
    ): Result<String>

    /**
     * The only call whose success holds a list of generated entries rather than a single object.
     */
    suspend fun getAccessCodesByAppClientId(
        appClientId: String
    ): Result<List<GetAccessCodesByAppClientIdQuery.GetAccessCodesByAppClientId>>

    suspend fun verifyDigitalSignature(
        deviceName: String,
        encodedJWTGeneratedSignature: String
    ): Result<VerifyDigitalSignatureQuery.VerifyDigitalSignature>

    suspend fun getPartnerCertificate(
        deviceName: String
    ): Result<GetPartnerCertificateQuery.GetPartnerCertificate>

    /**
     * Carries no device name; both arguments are passed encrypted.
     */
    suspend fun verifyLockCertificate(
        encryptedCertificate: String,
        encryptedIssuerJWTSignature: String
    ): Result<VerifyLockCertificateQuery.VerifyLockCertificate>

    suspend fun getRandomChallenge(
        deviceName: String
    ): Result<GetRandomChallengeQuery.GetRandomChallenge>
}
