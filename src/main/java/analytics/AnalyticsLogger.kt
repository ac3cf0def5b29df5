/*
 * Base class for the analytics loggers: each subclass builds an event id and a bundle and hands
 * them to logEvent, which forwards them to the shared repository.
 */
package analytics

import android.os.Bundle
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.AnalyticsPlatform
import com.elnorel.elnorel.model.domain.analytics.EventId

abstract class AnalyticsLogger(
    private val analyticsRepository: AnalyticsRepository
) {

    /**
     * Protected so that only subclasses can log; a call without a bundle logs the bare event, and
     * one without platforms uses AnalyticsPlatform.Default.
     */
    protected fun logEvent(
        eventId: EventId,
        bundle: Bundle? = null,
        platforms: Set<AnalyticsPlatform> = AnalyticsPlatform.Default
    ) {
        analyticsRepository.logEventToPlatforms(eventId, bundle, platforms)
    }
}
