package app.accesscode2

/**
 * The cloud's side of a lock's access code pages: it generates or reads the pages that the app
 * writes to the lock, takes the confirmation once they are written, and lists the codes of this
 * app client.
 */
interface AccessCodeRepository {
    suspend fun generateAccessCodePage(deviceId: String): Result<AccessCodeResponse>

    suspend fun getAccessCodePage(deviceId: String): Result<AccessCodeResponse>

    suspend fun confirmSavingResult(accessCodePageBundle: SupervisedAccessCodePageBundle, deviceId: String): Result<Unit>

    suspend fun getBleAccessCodeListByClientId(clientId: String): Result<List<RemoteClientAccessCode>>
}
