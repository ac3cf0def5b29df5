/*
 * Pairs an Android Context with the shared analytics repository and inherits logEvent from
 * AnalyticsLogger.
 */
package analytics

import android.content.Context
import com.elnorel.elnorel.data.repository.AnalyticsRepository

class ContextualAnalytics(
        private val context: Context,
        analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

}
