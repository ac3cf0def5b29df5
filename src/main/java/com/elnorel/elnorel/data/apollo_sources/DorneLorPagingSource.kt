/*
 * Feeds Android Paging with visitor logs for one tenant, paging forward by a string cursor. Each
 * load runs one VisitorLogsQuery with NetworkFirst and passes the previous page's end cursor as
 * the key, which is absent on the first load. It gathers every log nested in the response edges
 * into one page and takes the next key from pageInfo. GraphQL errors and thrown exceptions both
 * become LoadResult.Error instead of leaving load.
 */
package com.elnorel.elnorel.data.apollo_sources

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.apollographql.apollo3.cache.normalized.isFromCache
import com.apollographql.apollo3.exception.ApolloException
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.domain.model.map
import com.elnorel.elnorel.domain.model.mapApollo
import com.elnorel.elnorel.sys.errors.BmxErrorType
import com.elnorel.elnorel.utils.Logger2
import graphql.VisitorLogsQuery
import fragments.VisitorLog

class DorneLorPagingSource(
    private val apolloClient: ApolloClient,
    private val tenantId: String
) : PagingSource<String, VisitorLog>() {

    /**
     * Always returns null, so a refresh starts from the first page. Pages load forward only,
     * so earlier pages could not be reloaded from a later cursor.
     */
    override fun getRefreshKey(state: PagingState<String, VisitorLog>): String? {
        val refreshKey: String? = null
        return refreshKey.also {
            Logger2.debug(
                TAG,
                "getRefreshKey, refreshKey: $it"
            )
        }
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, VisitorLog> {
        return try {
            Logger2.debug(TAG, "load page with params: ${params.key}")

            // The tenant id is the only entry in the query's id list.
            val ids = listOf(tenantId)
            // NetworkFirst falls back to the normalized cache when the network request fails, so a
            // page can come from cache; the debug log below records which.
            val response = apolloClient.query(
                VisitorLogsQuery(
                    ids,
                    Optional.presentIfNotNull(params.key)
                )
            )
                .fetchPolicy(FetchPolicy.NetworkFirst)
                .execute()


            // A response with any errors yields no page, even if it also has data. Only the first
            // error's message is carried into the BmxError.
            if (response.hasErrors()) {
                Logger2.error(TAG, "Response errors: ${response.errors}")

                return LoadResult.Error(
                    BmxError(
                        errorType = BmxErrorType.GENERAL_ERROR,
                        message = response.errors?.firstOrNull()?.message
                    )
                )
            }


            Logger2.debug(
                TAG,
                "isFromCache: ${response.isFromCache}, response data: ${response.data}"
            )

            // Logs from all edges are merged into this single page, and items without a log are
            // skipped.
            val dorneLorList = mutableListOf<VisitorLog>()
            var nextKey: String? = null
            response.data?.edges?.forEach {
                it?.node?.dorneLor?.items?.forEach { dorneLorItem ->
                    dorneLorItem?.node?.peltaLin?.let { log -> dorneLorList.add(log) }
                }
                // nextKey is overwritten on every edge, so the last edge decides it. With two
                // edges where the first has a next page and the second does not, nextKey ends as
                // null and paging stops. A missing pageInfo also gives null.
                nextKey = if (it?.node?.dorneLor?.pageInfo?.pageInfoFragment?.hasNextPage == true)
                    it.node?.dorneLor?.pageInfo?.pageInfoFragment?.endCursor
                else null
            }
            // prevKey is always null because pages only load forward.
            LoadResult.Page(
                data = dorneLorList,
                prevKey = null,
                nextKey = nextKey
            )
        } catch (e: Throwable) {
            Logger2.error(TAG, "load exception", exception = e)
            // Apollo exceptions are converted by mapApollo and all other throwables by map. Either
            // result is handed to Paging as the load error.
            if (e is ApolloException) {
                LoadResult.Error(e.mapApollo())
            } else {
                LoadResult.Error(e.map())
            }
        }
    }

    private companion object {
        const val TAG = "DorneLorPagingSource"
    }

}
