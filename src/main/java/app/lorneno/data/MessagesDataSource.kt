package app.lorneno.data

import app.graphql.operations3.TenantMessagesQuery
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import kotlinx.coroutines.flow.Flow

/** The tenants' messages from the GraphQL API, one page after the cursor [after]. */
interface MessagesDataSource {
    fun getMessages(
        ids: List<String>,
        after: String?,
        fetchPolicy: FetchPolicy
    ): Flow<ApolloResponse<TenantMessagesQuery.MessagesData>>
}
