/*
 * Logs the outcome of an intercom door unlock, choosing a success or failure event from the flag
 * and tagging the device, access point and attempt number.
 */
package analytics

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.AnalyticsPlatform
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import analytics.events.toFirebaseBundle

class DoorUnlockAnalytics(
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    /**
     * reason defaults to null, so callers may omit it on success; it is still placed in the map.
     */
    fun logDoorUnlockResult(
        success: Boolean,
        deviceName: String,
        accessPointId: String,
        attempt: Int,
        reason: String? = null
    ) {
        val eventId = when (success) {
            true -> EventId.BLE_DOOR_UNLOCK_SUCCESS
            false -> EventId.BLE_DOOR_UNLOCK_FAILED
        }
        // The fixed "intercom" device type sets these events apart from the "rensatro" ones.
        val bundle = mapOf(
            ParamId.DEVICE_TYPE to "intercom",
            ParamId.DEVICE_NAME to deviceName,
            ParamId.ACCESS_POINT_ID to accessPointId,
            ParamId.ATTEMPT to attempt,
            ParamId.REASON to reason
        ).toFirebaseBundle()
        // Sent to AnalyticsPlatform.All rather than the default set, the same as the other BLE
        // outcome events.
        logEvent(eventId, bundle, AnalyticsPlatform.All)
    }
}
