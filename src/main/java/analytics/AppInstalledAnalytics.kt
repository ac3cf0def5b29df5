/*
 * Logs whether a companion app is installed, using one event per app and a true or false string as
 * the value.
 */
package analytics

import android.os.Bundle
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.ExternalApp
import com.elnorel.elnorel.model.domain.analytics.EventId

class AppInstalledAnalytics(
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    /**
     * The when must cover every ExternalApp, so a new enum entry fails to compile until it is
     * mapped here.
     */
    private fun ExternalApp.toEventId(): EventId = when (this) {
        ExternalApp.GALAXY_WEARABLE -> EventId.APP_INSTALLED_GALAXY_WEARABLE
        ExternalApp.IFTTT -> EventId.APP_INSTALLED_IFTTT
        ExternalApp.WEAR_OS -> EventId.APP_INSTALLED_WEAR_OS
    }

    fun logAppInstalled(
        app: ExternalApp,
        isInstalled: Boolean
    ) {
        val eventId = app.toEventId()
        // The event's own firebaseValue is the bundle key; for example, an installed IFTTT gives
        // APP_INSTALLED_IFTTT with that key set to "true".
        val bundle = Bundle().apply { putString(eventId.firebaseValue, isInstalled.toString()) }
        logEvent(eventId, bundle)
    }
}
