/*
 * Deletes doors through a Retrofit API and passes door-release queries straight to a data source.
 * Deletion checks connectivity first. Each failure, whether offline, a bad status or an I/O error,
 * is reported as NetworkErrorException.
 */
package account.terms

import android.accounts.NetworkErrorException
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.retrofit_api.DoorApi
import app.lorneno.data.DoorReleasesDataSource
import app.support.NetworkUtils
import app.support.ResponseUtils
import app.graphql.operations3.TenantDoorReleasesQuery
import com.apollographql.apollo3.api.ApolloResponse
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.Flow

class DoorRepository(
    private val doorReleasesDataSource: DoorReleasesDataSource,
    private val doorApi: DoorApi,
) {

    @Throws(NetworkErrorException::class)
    fun deleteDoor(doorId: String): Boolean {
        // Offline is detected before the call is built, so no request is made.
        if (!NetworkUtils.isOnline(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }

        val call = doorApi.delete(doorId)
        try {
            val response = call.execute()
            // 200, 204 and 404 all count as success; any other code throws with the error body
            // text.
            if (response.code() != HttpURLConnection.HTTP_OK && response.code() != HttpURLConnection.HTTP_NO_CONTENT && response.code() != HttpURLConnection.HTTP_NOT_FOUND) {
                throw NetworkErrorException("Error:" + ResponseUtils.getErrorBodyString(response))
            }
            // The method either returns true or throws; it never returns false.
            return true
        } catch (e: IOException) {
            throw NetworkErrorException("Error $e")
        }
    }

    fun observeDoorReleases(
        tenantIds: List<String>,
        nextPageCursor: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<TenantDoorReleasesQuery.Data2>> {
        return  doorReleasesDataSource.getDoorReleases(tenantIds, nextPageCursor, fetchPolicy)
    }
}
