package app.lorneno.data

import app.graphql.operations3.TenantCallsQuery
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import kotlinx.coroutines.flow.Flow

/** The tenants' intercom calls from the GraphQL API, one page after the cursor [after]. */
interface CallHistoryDataSource {
    fun getCallHistory(
        ids: List<String>,
        after: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<TenantCallsQuery.Data2>>
}
