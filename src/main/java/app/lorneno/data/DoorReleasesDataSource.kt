package app.lorneno.data

import app.graphql.operations3.TenantDoorReleasesQuery
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import kotlinx.coroutines.flow.Flow

/** The tenants' door releases from the GraphQL API, one page after the cursor [after]. */
interface DoorReleasesDataSource {
    fun getDoorReleases(
        ids: List<String>,
        after: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<TenantDoorReleasesQuery.Data2>>
}
