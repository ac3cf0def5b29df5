/*
 * Logs an OPEN_DOOR event naming how the door was opened and which kind of device opened it, using
 * typed values instead of free text.
 */
package analytics

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.domain.analytics.ValueId.SmartLockOpenDoorDeviceType
import com.elnorel.elnorel.model.domain.analytics.ValueId.SmartLockOpenDoorMethod
import analytics.events.toFirebaseBundle

class SmartLockOpenAnalytics(
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    fun logOpenDoor(
        method: SmartLockOpenDoorMethod,
        deviceType: SmartLockOpenDoorDeviceType
    ) {
        // The enum values go into the map directly, and toFirebaseBundle decides how they are
        // written; the event uses the default platforms.
        logEvent(
            EventId.OPEN_DOOR,
            mapOf(
                ParamId.METHOD to method,
                ParamId.DEVICE_TYPE to deviceType
            ).toFirebaseBundle()
        )
    }
}
