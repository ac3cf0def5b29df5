/*
 * Builds camera-service and OSX endpoint URLs and a session cookie string, picking hosts and
 * cookie names from the environment that EnvironmentProvider reports. Every public URL builder
 * calls a private base-URL function that reads the environment again on each call. A later
 * environment change therefore affects the next URL without rebuilding this object. The cookie is
 * assembled from the saved permanent token and is exposed only as a string through
 * sessionCookieHeader.
 */
package app.camera

import com.elnorel.elnorel.data.repository.PermanentTokenRepository
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import okhttp3.Cookie
import analytics.events.urlEncode as urlEncoded

/**
 * Builds OSX and camera-service REST API URLs for the current environment.
 *
 * Session cookies are built from the token stored in [PermanentTokenRepository].
 */
class CameraApiUrls(
    private val environmentProvider: EnvironmentProvider,
    private val permanentTokenRepository: PermanentTokenRepository,
) {
    companion object

    /**
     * Any environment other than PROD, TEST and SANDBOX, such as CUSTOM, falls back to the
     * production host; the same fallback applies in cameraServiceBaseUrl and to the cookie name in
     * sessionCookie.
     */
    private fun osxBaseUrl(): String = when (environmentProvider.getEnvironment()) {
        AccountType.PROD -> "https://osx.entryhub.example"
        AccountType.TEST -> "https://osx.na.staging.entryhub.example"
        AccountType.SANDBOX -> "https://osx.na.sandbox.entryhub.example"
        else -> "https://osx.entryhub.example"
    }

    private fun cameraServiceBaseUrl(): String = when (environmentProvider.getEnvironment()) {
        AccountType.PROD -> "https://camera-service-prod.camera-prod.entryhub.example"
        AccountType.TEST -> "https://camera-service-development.camera-dev.entryhub.example"
        AccountType.SANDBOX -> "https://camera-service-staging.camera-dev.entryhub.example"
        else -> "https://camera-service-prod.camera-prod.entryhub.example"
    }

    /** Returns the camera-service session cookie string, or an empty string when there is no token. */
    fun sessionCookieHeader(): String = sessionCookie()?.toString().orEmpty()

    fun embedLiveUrl(cameraId: String, buildingId: String): String =
        "${osxBaseUrl()}/external/embed/building/$buildingId/camera/$cameraId/live"

    fun cameraAccessUrl(buildingId: String): String =
        "${cameraServiceBaseUrl()}/v1/buildings/$buildingId/camera-access"

    fun camerasUrl(
        buildingId: String,
        page: Int,
        pageSize: Int,
        sortBy: String = "name:asc",
        query: String = "",
    ): String {
        val base = "${cameraServiceBaseUrl()}/v1/buildings/$buildingId/cameras"
        // Parameters are added in a fixed order, and each key and value passes through urlEncoded;
        // the query pair is left out when query is empty. For example, page 2 and pageSize 20 with
        // default arguments give exactly the six pairs page, pageSize, sortBy, includeSnapshotUrl,
        // isAuthenticated and isAssigned, joined by &.
        val params = buildList {
            add("page" to "$page")
            add("pageSize" to "$pageSize")
            add("sortBy" to sortBy)
            add("includeSnapshotUrl" to "true")
            add("isAuthenticated" to "true")
            add("isAssigned" to "true")
            if (query.isNotEmpty()) add("query" to query)
        }
        val queryString = params.joinToString("&") { (k, v) ->
            "${k.urlEncoded()}=${v.urlEncoded()}"
        }
        return "$base?$queryString"
    }

    fun sequenceUrl(buildingId: String, cameraId: String, query: String): String =
        "${cameraServiceBaseUrl()}/v1/storage/recordings/buildings/$buildingId/cameras/$cameraId/sequence?query=$query"

    fun recordingFileUrl(buildingId: String, cameraId: String, fileName: String): String =
        "${cameraServiceBaseUrl()}/v1/storage/recordings/buildings/$buildingId/cameras/$cameraId/files/$fileName"

    private fun sessionCookie(): Cookie? {
        val env = environmentProvider.getEnvironment()
        val cookieName = when (env) {
            AccountType.PROD -> "production_cameras_session_token"
            AccountType.TEST -> "staging_cameras_session_token"
            AccountType.SANDBOX -> "sandbox_cameras_session_token"
            else -> "production_cameras_session_token"
        }
        val token = permanentTokenRepository.getSavedToken()
        val domain = "entryhub.example"
        // A null token yields no cookie rather than a cookie with an empty value; the domain and
        // path stay the same for every environment, and only the cookie name varies.
        return if (token != null) {
            Cookie.Builder()
                .name(cookieName)
                .value(token)
                .domain(domain)
                .path("/")
                .build()
        } else null
    }
}
