/*
 * Logs a COLOR_MODE_CHANGED event whenever the color mode changes, carrying the new mode's integer
 * code under COLOR_MODE on the default platforms.
 */
package analytics

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import analytics.events.toFirebaseBundle

class ColorModeAnalytics(
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    fun logColorModeChanged(colorMode: Int) {
        logEvent(
            EventId.COLOR_MODE_CHANGED,
            mapOf(ParamId.COLOR_MODE to colorMode).toFirebaseBundle()
        )
    }
}
