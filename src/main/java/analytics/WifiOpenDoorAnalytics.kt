/*
 * Turns a Wi-Fi door opening into an OPEN_DOOR event by mapping the device brand to a device type
 * and passing it to SmartLockOpenAnalytics.
 */
package analytics

import com.elnorel.elnorel.model.domain.DeviceBrand
import com.elnorel.elnorel.model.domain.analytics.ValueId.SmartLockOpenDoorDeviceType
import com.elnorel.elnorel.model.domain.analytics.ValueId.SmartLockOpenDoorMethod

class WifiOpenDoorAnalytics(
    private val logOpenDoorUnlock: SmartLockOpenAnalytics
) {

    fun logWifiOpenDoor(deviceBrand: DeviceBrand?) {
        // A missing or UNKNOWN brand logs nothing, and a brand that fromBrand cannot map also
        // returns silently.
        if (deviceBrand == null || deviceBrand == DeviceBrand.UNKNOWN) return
        val deviceType = SmartLockOpenDoorDeviceType.fromBrand(deviceBrand) ?: return
        logOpenDoorUnlock.logOpenDoor(SmartLockOpenDoorMethod.WIFI, deviceType)
    }
}
