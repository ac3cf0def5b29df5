/*
 * JSON:API "panels" resource whose equals, hashCode and toString combine its own fields with
 * fields inherited from TimeRestrictionsDevice (name, timeRestrictions, createdAt, updatedAt).
 * They also include the superclass's own result for each. equals and hashCode walk the same set of
 * fields in the same order.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

/**
 * JSON:API resource of type "panels"; Json maps the snake_case JSON keys onto these
 * properties.
 */
@JsonApi(type = "panels")
class Panel(

    @field:Json(name = "building_id")
    var buildingId: Int = -1,
    var alarm: Boolean = false,
    var feedback: Boolean = false,
    @field:Json(name = "serial_number")
    var serialNumber: String? = null,
    @field:Json(name = "application_style")
    var applicationStyle: String? = null,
    @field:Json(name = "bluetooth_config")
    var bluetoothConfig: BluetoothBeaconSettings? = null,
    @field:Json(name = "nfc")
    var nfcConfig: NfcConfig? = null,
    @field:Json(name = "door_locks")
    var doorLocks: List<DoorLock>? = null,
    @field:Json(name = "front_door_view")
    var frontDoorView: Boolean = false

) : TimeRestrictionsDevice() {
    /**
     * applicationStyle is not compared, so panels that differ only there count as equal. After all
     * field checks pass, super.equals must also return true.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Panel) return false

        if (buildingId != other.buildingId) return false
        if (name != other.name) return false
        if (alarm != other.alarm) return false
        if (feedback != other.feedback) return false
        if (serialNumber != other.serialNumber) return false
        if (bluetoothConfig != other.bluetoothConfig) return false
        if (timeRestrictions != other.timeRestrictions) return false
        if (nfcConfig != other.nfcConfig) return false
        if (doorLocks != other.doorLocks) return false
        if (frontDoorView != other.frontDoorView) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same fields as equals, in the same order, using multiplier 31, and a null
        // field adds 0. For example, buildingId 5 and a null name give 31*5+0 = 155 after the
        // second step.
        var result = buildingId
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + alarm.hashCode()
        result = 31 * result + feedback.hashCode()
        result = 31 * result + (serialNumber?.hashCode() ?: 0)
        result = 31 * result + (bluetoothConfig?.hashCode() ?: 0)
        result = 31 * result + (timeRestrictions?.hashCode() ?: 0)
        result = 31 * result + (nfcConfig?.hashCode() ?: 0)
        result = 31 * result + (doorLocks?.hashCode() ?: 0)
        result = 31 * result + frontDoorView.hashCode()
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        // Int arithmetic wraps on overflow, so large intermediate values still produce a usable
        // hash.
        result = 31 * result + super.hashCode()
        return result
    }

    /**
     * Prints applicationStyle even though equals ignores it, and labels createdAt as loggedAt in
     * the output.
     */
    override fun toString(): String {
        return "Panel(buildingId=$buildingId, name=$name, alarm=$alarm, feedback=$feedback, serialNumber=$serialNumber, applicationStyle=$applicationStyle, bluetoothConfig=$bluetoothConfig, timeRestrictions= $timeRestrictions, nfcConfig=$nfcConfig, frontDoorView=$frontDoorView, doorLocks=$doorLocks, loggedAt=$createdAt, updatedAt=$updatedAt. super ${super.toString()})"
    }
}
