/*
 * Sends call-history deletions to the server through a CallHistoryApi created from
 * RetrofitSingleton. Both methods use execute, so they block the calling thread until the response
 * arrives. A response with a 2xx code is logged as success. Otherwise the error body is read,
 * logged and thrown as an IOException message. execute can also throw IOException on network
 * failure.
 */
package app.calls.history

import app.support.Logger2
import app.support.ResponseUtils
import com.elnorel.elnorel.data.retrofit_api.CallHistoryApi
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallHistoryFilter
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import java.io.IOException
import java.util.EnumMap

class CallHistoryRemote {
    private var filterCache = EnumMap<CallHistoryFilter, Any>(CallHistoryFilter::class.java)

    @Throws(IOException::class)
    fun deleteCall(callId: Long) {
        // The numeric id is sent as its decimal string form.
        val response = RetrofitSingleton.getRetrofit()
            .create(CallHistoryApi::class.java)
            .remove(callId.toString())
            .execute()

        when {
            response.isSuccessful -> Logger2.info(
                "call_history/remote/remove/callId:", "Successful server response"
            )
            else -> {
                val errorBody = ResponseUtils.getErrorBodyString(response)
                Logger2.error(
                    "call_history/remote/remove/callId:",
                    "Error: ",
                    errorBody
                )
                // The thrown message is the server's error body, so callers see the server's own
                // text.
                throw IOException(errorBody)
            }
        }
    }

    fun deleteAll() {
        val response = RetrofitSingleton.getRetrofit()
            .create(CallHistoryApi::class.java)
            .deleteAllCallHistory(true)
            .execute()

        when {
            response.isSuccessful -> Logger2.info("call_history/remote", "Successful server response")
            else -> {
                val errorBody = ResponseUtils.getErrorBodyString(response)
                Logger2.error(
                    "call_history/remote", "Error: ", errorBody
                )
                throw IOException(errorBody)
            }
        }
    }

    companion object
}
