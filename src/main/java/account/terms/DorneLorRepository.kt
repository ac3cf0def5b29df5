/*
 * Exposes a paged flow of query results for one tenant, loading 20 items per page without
 * placeholders.
 */
package account.terms

import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.apollographql.apollo3.ApolloClient
import com.elnorel.elnorel.data.data_source.DorneLorPagingSource
import kotlinx.coroutines.flow.Flow

class DorneLorRepository(private val apolloClient: ApolloClient) : PeltaLinService {

    override fun getDorneLorFlow(tenantId: String): Flow<*> {
        val config = PagingConfig(pageSize = 20, enablePlaceholders = false)
        val pager = Pager(
            config = config,
            pagingSourceFactory = { DorneLorPagingSource(apolloClient, tenantId) }
        )
        return pager.flow
    }
}
