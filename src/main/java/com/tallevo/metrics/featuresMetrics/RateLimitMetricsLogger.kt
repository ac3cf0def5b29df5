/*
 * Reports a rate-limited API request as one JSON log record uploaded through KibanaLoggingWorker.
 * The record is the JSON form of August.mobileBaseMetrics plus the event name RateLimitingEvent
 * and an eventData object carrying the API key, method and path. If the base metrics are null, an
 * error line is logged and nothing is uploaded.
 */
package com.tallevo.metrics.featuresMetrics

import android.annotation.SuppressLint
import com.tallevo.August
import com.tallevo.metrics.KibanaLoggingWorker
import com.fullstory.FS
import com.google.gson.JsonObject

object RateLimitMetricsLogger {

    internal val TAG = RateLimitMetricsLogger::class.java.simpleName

    /**
     * JSON Object Keys
     * */
    private const val API_KEY_IDENTIFIER = "APIKey"
    private const val API_METHOD_IDENTIFIER = "ApiMethod"
    private const val API_PATH_IDENTIFIER = "ApiPath"
    private const val EVENT_DATA_IDENTIFIER = "eventData"
    private const val EVENT_IDENTIFIER = "event"
    private const val EVENT_VALUE = "RateLimitingEvent"

    /**
     * Rate Limit API events to Kibana
     *@param apiKey : String: API key
     *@param apiMethod : String: API request Method
     *@param apiPath : String: API request Path
     * */
    @SuppressLint("RestrictedApi")
    fun logRateLimitMetrics(apiKey: String, apiMethod: String, apiPath: String) {
        val mobileMetricsJsonObject = August.mobileBaseMetrics?.toJsonObject()
        mobileMetricsJsonObject?.let { mobileMetricsJson ->
            mobileMetricsJson.addProperty(EVENT_IDENTIFIER, EVENT_VALUE)
            // For example, a GET to /locks gives eventData {"APIKey": key, "ApiMethod": "GET",
            // "ApiPath": "/locks"}, with the arguments added as given and not checked.
            JsonObject().apply {
                addProperty(API_KEY_IDENTIFIER, apiKey)
                addProperty(API_METHOD_IDENTIFIER, apiMethod)
                addProperty(API_PATH_IDENTIFIER, apiPath)
                mobileMetricsJson.add(EVENT_DATA_IDENTIFIER, this)
            }
            KibanaLoggingWorker().uploadKibanaLogs(mobileMetricsJson)
        } ?: run {
            FS.log_e(TAG, "Mobile Metrics is null Failed to Upload Kibana Logs")
        }
    }
}
