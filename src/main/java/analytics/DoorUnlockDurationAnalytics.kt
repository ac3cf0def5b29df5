/*
 * Measures how long a door unlock took, from a start time taken by the caller, and logs it
 * together with the access point, the unlock method and the outcome.
 */
package analytics

import android.os.SystemClock
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.AnalyticsPlatform
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.domain.ble.DoorUnlockMethod
import analytics.events.toFirebaseBundle

class DoorUnlockDurationAnalytics(
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    /**
     * startMillis must be read from SystemClock.elapsedRealtime, or the difference is meaningless;
     * for example, a start of 10000 and a current reading of 12500 give a DURATION_MS of 2500.
     */
    fun logDoorUnlockDuration(
        startMillis: Long,
        accessPointId: String,
        method: DoorUnlockMethod?,
        success: Boolean
    ) {
        // A null method gives a null METHOD value, and the outcome is stored as the text "success"
        // or "failed".
        logEvent(
            EventId.DOOR_UNLOCK_DURATION,
            mapOf(
				ParamId.ACCESS_POINT_ID to accessPointId,
				ParamId.METHOD to method?.value,
                ParamId.DURATION_MS to SystemClock.elapsedRealtime() - startMillis,
                ParamId.OUTCOME to if (success) "success" else "failed"
            ).toFirebaseBundle(),
            AnalyticsPlatform.All
        )
    }
}
