/*
 * Serves message reads and deletes: reads pass straight to the data source as a flow of Apollo
 * responses, while deletes go through the Retrofit messages API. Every delete failure, whether
 * from missing connectivity, a rejected status or an I/O error, surfaces as NetworkErrorException,
 * and success returns true.
 */
package app.messages

import android.accounts.NetworkErrorException
import app.graphql.operations3.TenantMessagesQuery
import app.lorneno.data.MessagesDataSource
import app.support.DimensionUtils
import app.support.ResponseUtils
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.retrofit_api.MessagesApi
import kotlinx.coroutines.flow.Flow
import java.io.IOException
import java.net.HttpURLConnection

// This repository exposes APIs needed for messages
class MessagesRepositoryImpl( private val messagesDataSource: MessagesDataSource,
                              private val messagesApi: MessagesApi
) : MessageFetcher {

    override fun fetchMessages(messageIds : List<String>,
                               scope : String?,
                               fetchPolicy: FetchPolicy
    ) : Flow<ApolloResponse<TenantMessagesQuery.MessagesData>> {
        // fetchPolicy is passed through unchanged, so caching behaviour is decided downstream and
        // not here.
        return messagesDataSource.getMessages(messageIds,scope,fetchPolicy)
    }

    override suspend fun deleteMessage(messageId : String) : Boolean {

        // check for network connectivity
        if (!DimensionUtils.isNetworkAvailable(ElnoRelApplication.getInstance())){
            throw NetworkErrorException()
        }

        // make the request
        try {
            val response = messagesApi.delete(listOf(messageId)).execute()
            // 404 counts as success, so deleting a message that is already gone still returns
            // true.
            if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_NO_CONTENT || response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                return true
            }
            throw NetworkErrorException("Error:" + ResponseUtils.getErrorBodyString(response))
        }catch (e : IOException){
            // Only I/O errors are wrapped here; the NetworkErrorException thrown above is not an
            // IOException and propagates as is.
            throw NetworkErrorException("Error:" + e)
        }
    }

}
