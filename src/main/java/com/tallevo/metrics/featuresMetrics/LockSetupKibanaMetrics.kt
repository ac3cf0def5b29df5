/*
 * Builds one JSON log record per lock setup event and hands it to KibanaLoggingWorker for upload.
 * Each call starts from the JSON form of August.mobileBaseMetrics and adds the lock's metrics, the
 * fixed event name and an eventData object holding the step's string. When the base metrics are
 * null, nothing is sent and an error line is logged instead.
 */
package com.tallevo.metrics.featuresMetrics

import android.annotation.SuppressLint
import com.tallevo.August
import com.tallevo.metrics.KibanaLoggingWorker
import com.tallevo.model.Lock
import com.fullstory.FS
import com.google.gson.JsonObject

object LockSetupKibanaMetrics {

    internal val TAG = LockSetupKibanaMetrics::class.java.simpleName

    /**
     * JSON Object Keys
     * */
    private const val EVENT_DATA_IDENTIFIER = "eventData"
    private const val EVENT_IDENTIFIER = "event"
    private const val EVENT_VALUE = "LockSetupEvent"
    private const val LOCK_BASE_METRICS_IDENTIFIER = "lockBaseMetrics"
    private const val LOCK_SETUP_TYPE_IDENTIFIER = "LockSetupEventType"

    /**
     * Add Lock Setup events to Kibana
     *@param lock :Lock: Lock Metrics
     *@param lockSetupEventType : LockSetupEventType
     * */
    @SuppressLint("RestrictedApi")
    fun logMetrics(lock: Lock, lockSetupEventType: LockSetupEventType){
        // The ?. operator yields null when mobileBaseMetrics is null, which sends control to the
        // error branch below.
        val mobileMetricsJsonObject = August.mobileBaseMetrics?.toJsonObject()
        mobileMetricsJsonObject?.let { mobileMetricsJson ->
            mobileMetricsJson.add(LOCK_BASE_METRICS_IDENTIFIER, lock.lockMetrics)
            mobileMetricsJson.addProperty(EVENT_IDENTIFIER, EVENT_VALUE)
            // For SHOW_SETUP_SUCCESS this nests eventData as {"LockSetupEventType":
            // "SDKLockSetupStepShowSetupSuccess"}.
            JsonObject().apply {
                addProperty(LOCK_SETUP_TYPE_IDENTIFIER, lockSetupEventType.event)
                mobileMetricsJson.add(EVENT_DATA_IDENTIFIER, this)
            }
            KibanaLoggingWorker().uploadKibanaLogs(mobileMetricsJson)
        } ?: run {
            FS.log_e(TAG, "Mobile Metrics is null Failed to Upload Kibana Logs")
        }
    }
}
