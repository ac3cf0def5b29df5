/*
 * Reports a change in the account's CP as an ACCOUNT_CP_CHANGE event, putting the integer change
 * under the VALUE parameter and sending it to the default platforms.
 */
package analytics

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import analytics.events.toFirebaseBundle

class AccountAnalytics(
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    fun logCpChange(cpChange: Int) {
        logEvent(
            EventId.ACCOUNT_CP_CHANGE,
            mapOf(ParamId.VALUE to cpChange).toFirebaseBundle()
        )
    }
}
