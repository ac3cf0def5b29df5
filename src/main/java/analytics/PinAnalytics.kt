/*
 * Logs a request for a random PIN, passing the requested length as text under PIN_LENGTH and
 * sending it to the default platforms.
 */
package analytics

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import analytics.events.toFirebaseBundle

class PinAnalytics(
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    fun logRandomPinRequested(pinLength: String) {
        logEvent(
            EventId.MANAGE_PINS_REQUEST_RANDOM_PIN,
            mapOf(ParamId.PIN_LENGTH to pinLength).toFirebaseBundle()
        )
    }
}
