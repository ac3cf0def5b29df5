/*
 * Wraps a metrics JSON object in an envelope with a type field and uploads it on an IO-dispatcher
 * coroutine through August's kibana REST client, logging the outcome with FS.
 */
package com.tallevo.metrics

import com.tallevo.August
import com.tallevo.network.AuResult
import com.fullstory.FS
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class KibanaLoggingWorker {

    companion object {
        internal const val TAG = "KibanaLoggingWorker"
    }

    /**
     * Each call launches in this scope and returns at once while the upload runs on IO threads.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    fun uploadKibanaLogs(metricsJson: JsonObject) {
        coroutineScope.launch {
            try {
                val mDataJsonObject = JsonObject()
                mDataJsonObject.addProperty("type", "client-android")
                // The concatenation yields the key "mData2".
                val dataName = "mData" + 2
                mDataJsonObject.add(dataName, metricsJson)

                // If kibanaRestClient is null, the result is null, neither check below matches,
                // and nothing is logged.
                val kibanaResultObject = August.kibanaRestClient?.uploadLogs(mDataJsonObject)
                if(kibanaResultObject is AuResult.Success){
                    FS.log_d(TAG, "Successfully Uploaded Kibana Logs")
                }
                if(kibanaResultObject is AuResult.Failure){
                    FS.log_e(TAG, "Error Uploading Kibana Logs Exception is ${kibanaResultObject.error}")
                }
            }catch (e: Exception){
                // Exceptions from building or uploading are caught here, so they do not escape the
                // coroutine.
                FS.log_e(TAG, "Error Uploading Kibana Logs Exception is $e")
            }
        }
    }
}
