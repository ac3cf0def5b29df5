/*
 * Logs the outcome of a BLE transaction with a reader, choosing a success or failure event and
 * recording the serial number, attempt count and optional reason on every platform.
 */
package analytics

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.AnalyticsPlatform
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import analytics.events.toFirebaseBundle

class RensatroAnalytics(
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    /**
     * reason defaults to null, so a successful call can leave it out.
     */
    fun logTransactionResult(
        success: Boolean,
        serialNumber: String,
        attempt: Int,
        reason: String? = null
    ) {
        val eventId = when(success) {
            true -> EventId.BLE_TRANSACTION_SUCCESS
            false -> EventId.BLE_TRANSACTION_FAILED
        }
        // "rensatro" marks these as the reader's events, keyed by serial number and not by access
        // point.
        val bundle = mapOf(
            ParamId.DEVICE_TYPE to "rensatro",
            ParamId.SERIAL_NUMBER to serialNumber,
            ParamId.ATTEMPT to attempt,
            ParamId.REASON to reason
        ).toFirebaseBundle()
        // Uses AnalyticsPlatform.All, in the same way as the intercom unlock events.
        logEvent(eventId, bundle, AnalyticsPlatform.All)
    }
}
