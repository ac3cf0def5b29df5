/*
 * Loads a tenant's log entries page by page for Jetpack Paging through a GraphQL query, with
 * cursor strings as page keys. Each load sends the previous page's end cursor as `after`, flattens
 * the returned entries into one page and reads the next cursor from the page info. GraphQL errors
 * and thrown exceptions both become LoadResult.Error carrying a BmxError, and prevKey is always
 * null, so paging only moves forward.
 */
package com.elnorel.elnorel.data.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.gql.fragments.TenantPeltaLinFragment
import app.graphql.operations3.TenantDorneLorQuery
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.apollographql.apollo3.cache.normalized.isFromCache
import com.apollographql.apollo3.exception.ApolloException
import com.elnorel.elnorel.core.legacy.errors.BmxErrorType
import com.elnorel.elnorel.model.domain.BmxError
import com.elnorel.elnorel.utils.toBmxError
import logging3.AppLogger

class DorneLorPagingSource(
    private val apolloClient: ApolloClient,
    private val tenantId: String
) : PagingSource<String, TenantPeltaLinFragment>() {

    /**
     * Always null, so a refresh restarts from the first page. Pages load forward only, so earlier
     * pages could not be reloaded from a later cursor.
     */
    override fun getRefreshKey(state: PagingState<String, TenantPeltaLinFragment>): String? {
        val refreshKey: String? = null
        AppLogger.core.logDebug("DorneLorPagingSource", "getRefreshKey, refreshKey: $refreshKey")
        return refreshKey
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, TenantPeltaLinFragment> {
        return try {
            AppLogger.core.logDebug("DorneLorPagingSource", "load page with params: ${params.key}")
            // On the first load the key is null, so `after` is sent as absent and the query starts
            // from the beginning. NetworkFirst falls back to the normalized cache only when the
            // network request fails.
            val response = apolloClient
                .query(
                    TenantDorneLorQuery(
                        tenantIds = listOf(tenantId),
                        after = Optional.presentIfNotNull(params.key)
                    )
                )
                .fetchPolicy(FetchPolicy.NetworkFirst)
                .execute()

            when {
                // Any GraphQL error fails the whole page, even when partial data came back with
                // it.
                response.hasErrors() -> {
                    AppLogger.core.logErrorMessage(
                        "DorneLorPagingSource",
                        "Response errors: ${response.errors}"
                    )
                    // The description is null when the error list is empty.
                    LoadResult.Error(
                        throwable = BmxError(
                            errorType = BmxErrorType.GENERAL_ERROR,
                            errorDescription = response.errors?.firstOrNull()?.message
                        )
                    )
                }
                else -> {
                    AppLogger.core.logDebug(
                        "DorneLorPagingSource",
                        "isFromCache: ${response.isFromCache}, response data: ${response.data}"
                    )

                    val logs = mutableListOf<TenantPeltaLinFragment>()
                    // The next key comes from the last tenant node; null when it has no next page
                    var nextKey: String? = null
                    // Null data or no tenant nodes gives an empty page with a null next key, which
                    // ends paging.
                    response.data?.nodes.orEmpty().forEach { tenantNode ->
                        tenantNode
                            ?.onTenant
                            ?.dorneLor
                            ?.nodes
                            ?.forEach { log ->
                                log
                                    ?.onPeltaLin
                                    ?.tenantPeltaLinFragment
                                    ?.let {
                                        logs.add(it)
                                    }
                            }

                        // This is reassigned for every tenant node, so only the last node counts.
                        // For example, if the first node has a next page with cursor "c1" and the
                        // second has none, nextKey ends as null. A null or false hasNextPage also
                        // yields null.
                        nextKey = tenantNode
                            ?.onTenant
                            ?.dorneLor
                            ?.pageInfo
                            ?.pageInfoFragment
                            ?.takeIf { it.hasNextPage == true }
                            ?.endCursor
                    }
                    LoadResult.Page(
                        data = logs,
                        prevKey = null,
                        nextKey = nextKey
                    )
                }
            }
        } catch (e: ApolloException) {
            // Apollo failures and every other throwable are converted the same way, so callers
            // always receive a BmxError.
            AppLogger.core.logError("DorneLorPagingSource", "load exception", e)
            LoadResult.Error(e.toBmxError())
        } catch (e: Throwable) {
            AppLogger.core.logError("DorneLorPagingSource", "load exception", e)
            LoadResult.Error(e.toBmxError())
        }
    }
}
