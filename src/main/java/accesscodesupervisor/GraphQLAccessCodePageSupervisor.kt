/*
 * Adapts the kit's cloud service to the access code repository. Each method makes one cloud call
 * and, through Result.map, converts only a successful payload into the repository's types, so a
 * failed call comes back as the same failure.
 */
package accesscodesupervisor

import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessCodeResponse
import app.accesscode2.RemoteClientAccessCode
import app.accesscode2.SupervisedAccessCodePageBundle
import cloud.elmenia.AddLockCloudModule
import cloud.elmenia.CloudService

/**
 * A lock's access code pages through the kit's GraphQL cloud, as
 * `restful.services.accesscodepagesupervisor.RestfulMFAccessCodePageSupervisor` does over REST.
 */
class GraphQLAccessCodePageSupervisor(addLockCloudModule: AddLockCloudModule) : AccessCodeRepository {
    /**
     * The module must also be a CloudService; otherwise this cast throws ClassCastException when
     * the supervisor is constructed.
     */
    private val cloud = addLockCloudModule as CloudService

    override suspend fun generateAccessCodePage(deviceId: String): Result<AccessCodeResponse> =
        cloud.addBleAccessCode(deviceId).map {
            // Null entries of the pending list are dropped, but a missing list stays null, while a
            // missing delete list becomes an empty list.
            AccessCodeResponse(it.pendingList?.filterNotNull(), it.pendingDeletePages ?: emptyList(), it.code, it.currentAccessCode)
        }

    override suspend fun getAccessCodePage(deviceId: String): Result<AccessCodeResponse> =
        cloud.getBleAccessCodeList(deviceId).map {
            AccessCodeResponse(it.pendingList?.filterNotNull(), it.pendingDeletePages ?: emptyList(), it.code, it.currentAccessCode)
        }

    /**
     * Only the bundle's confirmation code is sent, and the cloud's answer is discarded by mapping
     * it to Unit.
     */
    override suspend fun confirmSavingResult(accessCodePageBundle: SupervisedAccessCodePageBundle, deviceId: String): Result<Unit> =
        cloud.syncBleAccessCodeList(deviceId, accessCodePageBundle.getConfirmationCode()).map { }

    override suspend fun getBleAccessCodeListByClientId(clientId: String): Result<List<RemoteClientAccessCode>> =
        cloud.getAccessCodesByAppClientId(clientId).map { codes ->
            codes.map { RemoteClientAccessCode(it.deviceId, it.accessCode) }
        }
}
