/*
 * Forwards each screen-view event unchanged to the analytics repository, passing the screen id,
 * its class and an optional display name.
 */
package app.analytics

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.ScreenId

class AnalyticsTracker(private val repository: AnalyticsRepository) {
    fun trackScreen(screenId: ScreenId, screenClazz: Class<*>, screenName: String? = null) {
        repository.logScreen(screenId, screenClazz, screenName)
    }
}
