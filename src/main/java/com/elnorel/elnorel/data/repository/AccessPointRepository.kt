package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.SmartLockMapper
import app.graphql.operations3.FetchSmartLockQuery

/**
 * Repository for access point domain operations.
 *
 * Executes the `FetchSmartLockQuery` GraphQL query with an optional fetch policy override.
 *
 * Cache eviction is not handled here.
 */
class AccessPointRepository(
    private val apolloClient: ApolloClient
) {

    /**
     * Fetches a [BmxSmartLock] by its [id].
     *
     * @param id ID of the smart lock node to fetch.
     * @param fetchPolicy Optional Apollo fetch policy override. Null uses the
     *   client's default policy.
     * @return [Result] wrapping [BmxSmartLock] on success, or a failure with the error cause.
     */
    suspend fun fetchSmartLock(
        id: String,
        fetchPolicy: FetchPolicy?
    ): Result<BmxSmartLock> {
        return try {
            val query = FetchSmartLockQuery(id)
            // Without an override, the query runs with whatever policy the client was built with.
            val call = if (fetchPolicy != null) {
                apolloClient.query(query).fetchPolicy(fetchPolicy)
            } else {
                apolloClient.query(query)
            }

            val response = call.execute()

            // Any GraphQL error fails the call, even when partial data came back. Only the first
            // error's message is reported.
            if (response.hasErrors()) {
                val errorMessage = response.errors?.firstOrNull()?.message
                Result.failure(Exception("Error fetching access point: $errorMessage"))
            } else {
                // A missing node, or a node that is not a smart lock, yields "Smart lock not
                // found".
                val smartLockFragment = response.data?.node?.onSmartLock?.smartLockFragment
                if (smartLockFragment != null) {
                    val smartLock = SmartLockMapper.toBmxSmartLock(smartLockFragment)
                    Result.success(smartLock)
                } else {
                    Result.failure(Exception("Smart lock not found"))
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by execute(), such as network failures, are returned as failures
            // instead of being rethrown.
            Result.failure(e)
        }
    }
}
