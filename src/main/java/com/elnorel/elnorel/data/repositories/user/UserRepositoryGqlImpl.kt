/*
 * Converts the Apollo current-user stream into a stream of Results. Each response becomes a
 * success holding the mapped user, or a failure wrapping a NetworkErrorException.
 */
package com.elnorel.elnorel.data.repositories.user

import account.MfaStatus
import android.accounts.NetworkErrorException
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.apollo_sources.UserDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.doors.release.UserMapper

internal class UserRepositoryGqlImpl(
    private val userDataSource: UserDataSource,
    private val userMapper: UserMapper
) : UserRepository {

    override fun getCurrentUser(fetchPolicy: FetchPolicy): Flow<Result<MfaStatus>> {
        return userDataSource.getCurrentUser(fetchPolicy)
            .map { response ->
                if (!response.hasErrors() && response.data != null) {
                    // data was checked just above; !! is needed because the property is not
                    // smart-cast.
                    Result.success(userMapper.map(response.data!!.currentUser))
                } else {
                    // Only the first error's message is kept. With no errors listed, for example
                    // when data is null, the fixed fallback text is used.
                    val errorMessage = response.errors?.firstOrNull()?.message
                        ?: "UserRepositoryGql: Unknown error"
                    Result.failure(NetworkErrorException(errorMessage))
                }
            }
    }
}
