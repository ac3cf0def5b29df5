/*
 * Translates each legacy door release method into its domain release method through a single when
 * expression. The when has no else branch, so it must name every legacy constant. Most names carry
 * over one to one, but several legacy values share one domain value, so the mapping cannot be
 * reversed.
 */
package app.doors.release

import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.dto.Door
import com.elnorel.elnorel.model.dto.Door.ReleaseMethod.*

internal object DoorReleaseMethodMapper {
    /** Legacy [Door.ReleaseMethod] to domain [BmxDoorRelease.DoorReleaseMethod]. */
    fun toDomainReleaseMethod(legacy: Door.ReleaseMethod): BmxDoorRelease.DoorReleaseMethod = when (legacy) {
        // APP and PARTNER_APP both become API, so the domain value no longer tells them apart.
        APP -> BmxDoorRelease.DoorReleaseMethod.API
        BLUETOOTH -> BmxDoorRelease.DoorReleaseMethod.BLUETOOTH
        DELIVERY_PASS -> BmxDoorRelease.DoorReleaseMethod.DELIVERY_PASS
        NFC -> BmxDoorRelease.DoorReleaseMethod.NFC
        // VOIP keeps its meaning under the domain name VOIP_CALL.
        VOIP -> BmxDoorRelease.DoorReleaseMethod.VOIP_CALL
        // VIRTUAL_KEY has no domain value of its own and is treated as a scan, the same as
        // VIRTUAL_KEY_SCAN.
        VIRTUAL_KEY -> BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_SCAN
        VIRTUAL_KEY_PIN -> BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_PIN
        VIRTUAL_KEY_SCAN -> BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_SCAN
        VIRTUAL_KEY_SWIPE_TO_OPEN -> BmxDoorRelease.DoorReleaseMethod.VIRTUAL_KEY_SWIPE_TO_OPEN
        // FRONT_DOOR_VIEW and PANEL both map to BUTTON.
        FRONT_DOOR_VIEW -> BmxDoorRelease.DoorReleaseMethod.BUTTON
        RFID -> BmxDoorRelease.DoorReleaseMethod.RFID
        PARTNER_APP -> BmxDoorRelease.DoorReleaseMethod.API
        // DELIVERY_CONCIERGE is carried over as REMOTE_DOORMAN.
        DELIVERY_CONCIERGE -> BmxDoorRelease.DoorReleaseMethod.REMOTE_DOORMAN
        // FRONT_DESK becomes FRONT_DESK_STATION, while FRONT_DESK_STATION_CALL keeps its own
        // value.
        FRONT_DESK -> BmxDoorRelease.DoorReleaseMethod.FRONT_DESK_STATION
        FRONT_DESK_STATION_CALL -> BmxDoorRelease.DoorReleaseMethod.FRONT_DESK_STATION_CALL
        DOOR_SENSOR -> BmxDoorRelease.DoorReleaseMethod.DOOR_SENSOR
        REQUEST_TO_EXIT -> BmxDoorRelease.DoorReleaseMethod.REQUEST_TO_EXIT
        SCHEDULER -> BmxDoorRelease.DoorReleaseMethod.SCHEDULER
        TENANT_PIN -> BmxDoorRelease.DoorReleaseMethod.TENANT_PIN
        VEHICLE_STICKER -> BmxDoorRelease.DoorReleaseMethod.VEHICLE_STICKER
        DELIVERY_PICKUP_PIN -> BmxDoorRelease.DoorReleaseMethod.DELIVERY_PICKUP_PIN
        VIRTUAL_FOB -> BmxDoorRelease.DoorReleaseMethod.VIRTUAL_FOB
        LICENSE_PLATE -> BmxDoorRelease.DoorReleaseMethod.LICENSE_PLATE
        UNKNOWN -> BmxDoorRelease.DoorReleaseMethod.UNKNOWN
        PANEL -> BmxDoorRelease.DoorReleaseMethod.BUTTON
    }
}
