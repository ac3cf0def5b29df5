/*
 * Declares paged tenant message reads as Apollo response flows and a suspending message delete.
 */
package app.messages

import android.accounts.NetworkErrorException
import app.graphql.operations3.TenantMessagesQuery
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import kotlinx.coroutines.flow.Flow

interface MessageFetcher {
  // Uses FetchPolicy.CacheAndNetwork when no fetch policy is given.
  fun fetchMessages(snapshotLockIds: List<String>, chatLocalFilter: String?, fetchPolicy: FetchPolicy = FetchPolicy.CacheAndNetwork): Flow<ApolloResponse<TenantMessagesQuery.MessagesData>>

  @Throws(NetworkErrorException::class)
  suspend fun deleteMessage(messageId: String): Boolean
}
