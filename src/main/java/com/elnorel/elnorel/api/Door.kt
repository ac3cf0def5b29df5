/*
 * Represents one door release record from the API as a JSON:API "door_releases" resource, whose
 * attributes map from snake_case JSON keys through Moshi @Json names. The user, panel and unit
 * relationships are held as HasOne links and resolved on demand against the resource's document,
 * so their getters return null until a document is attached. ReleaseMethod turns each release
 * method into a color resource and a string resource for display. Equality and hashing combine the
 * superclass result with most attributes and the user and unit links, so that instances behave
 * consistently in lists and sets.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.model.dto.PanelUserType
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.elnorel.elnorel.R
import com.squareup.moshi.Json
import java.util.Calendar
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

/**
 * A door release as returned by the API.
 * - [method] Method: how the door was opened in this instance,
 *                    like app, front desk, QR Key etc.
 * - [visitorType] Visitor: whether or not the release is marked as a delivery
 * - [user] User: resolved from the related document, if any
 */
@JsonApi(type = "door_releases")
class Door(
    @Json(name = "release_method")
    var method: ReleaseMethod = ReleaseMethod.VOIP,
    @Json(name = "door_release_type")
    var visitorType: VisitorType = VisitorType.VISITOR,
    @Json(name = "panel_user_type")
    var panelUserType: PanelUserType = PanelUserType.DEFAULT,
    @Json(name = "name")
    var visitorName: String? = null,
    @Json(name = "qr_key_name")
    var qrKeyName: String? = null,
    @Json(name = "thumb_url")
    var imageThumbUrl: String? = null,
    @Json(name = "medium_url")
    var imageMediumUrl: String? = null,
    @Json(name = "logged_at")
    var loggedAt: Calendar? = null,
    @Json(name = "created_at")
    var createdAt: Calendar? = null,
    @Json(name = "panel_name")
    var panelName: String? = null
) : APIResource() {

    // Relationship fields; their names are the JSON:API relationship keys.
    private var user: HasOne<User>? = null
    /**
     * The panel link feeds getPanel only: it is left out of equals, hashCode and toString, so two
     * releases that differ only in panel compare equal.
     */
    private var panel: HasOne<Panel>? = null
    private var unit: HasOne<Unit>? = null

    /**
     * Resolves the linked user by looking it up in the owning document; it yields null when the
     * resource has no document or the payload carried no user relationship.
     */
    fun getUser(): User? {
        return document?.let { user?.get(it) }
    }

    /**
     * Same document lookup as getUser, applied to the panel link.
     */
    fun getPanel(): Panel? {
        return document?.let { panel?.get(it) }
    }

    /**
     * Same document lookup as getUser, applied to the unit link.
     */
    fun getUnit(): Unit? {
        return document?.let { unit?.get(it) }
    }

    enum class VisitorType(val value: String) {
        @Json(name = "visitor")          VISITOR("visitor"),
        @Json(name = "delivery")         DELIVERY("delivery"),
        @Json(name = "unknown")          UNKNOWN("unknown")
    }

    enum class ReleaseMethod(val value: String) {
        @Json(name = "mobile")               APP("mobile"),
        @Json(name = "panel")                PANEL("panel"),
        @Json(name = "nfc")                  NFC("nfc"),
        @Json(name = "voip")                 VOIP("voip"),
        @Json(name = "bluetooth")            BLUETOOTH("bluetooth"),
        @Json(name = "delivery_pass")        DELIVERY_PASS("delivery_pass"),
        @Json(name = "qr_key")               VIRTUAL_KEY("qr_key"),
        @Json(name = "virtual_key_pin")      VIRTUAL_KEY_PIN("virtual_key_pin"),
        @Json(name = "virtual_key_scan")     VIRTUAL_KEY_SCAN("virtual_key_scan"),
        @Json(name = "front_door_view")      FRONT_DOOR_VIEW("front_door_view"),
        @Json(name = "rfid")                 RFID("rfid"),
        @Json(name = "partner_app")          PARTNER_APP("partner_app"),
        @Json(name = "delivery_concierge")   DELIVERY_CONCIERGE("delivery_concierge"),
        @Json(name = "front_desk")           FRONT_DESK("front_desk"),
        @Json(name = "front_desk_station_call")   FRONT_DESK_STATION_CALL("front_desk_station_call"),
        @Json(name = "door_sensor")           DOOR_SENSOR("door_sensor"),
        @Json(name = "request_to_exit")           REQUEST_TO_EXIT("request_to_exit"),
        @Json(name = "scheduler")           SCHEDULER("scheduler"),
        @Json(name = "tenant_pin")           TENANT_PIN("tenant_pin"),
        @Json(name = "vehicle_sticker")           VEHICLE_STICKER("vehicle_sticker"),
        @Json(name = "unknown")              UNKNOWN("unknown");

        /**
         * The when has no else branch, so adding a constant stops compilation until it gets a
         * color here and a label in getDisplayName. Grouped cases share one color:
         * VIRTUAL_KEY_SCAN and VIRTUAL_KEY_PIN take the virtual key color, while NFC, RFID,
         * UNKNOWN and the rest of that last group fall back to the default color.
         */
        @ColorRes
        fun getDisplayColor(): Int {
            return when (this) {
                VIRTUAL_KEY,
                VIRTUAL_KEY_SCAN,
                VIRTUAL_KEY_PIN -> R.color.virtual_key_door_method_display_color
                VOIP -> R.color.voip_call_door_method_display_color
                APP -> R.color.mobile_call_door_method_display_color
                FRONT_DOOR_VIEW -> R.color.front_desk_door_method_display_color
                DELIVERY_PASS -> R.color.delivery_pass_door_method_display_color
                PANEL -> R.color.release_type_panel
                DOOR_SENSOR -> R.color.door_sensor_method_display_color
                REQUEST_TO_EXIT -> R.color.request_to_exit_method_display_color
                SCHEDULER -> R.color.scheduler_method_display_color
                TENANT_PIN -> R.color.tenant_pin_method_display_color
                VEHICLE_STICKER -> R.color.vehicle_sticker_method_display_color
                NFC,
                BLUETOOTH,
                RFID,
                PARTNER_APP,
                DELIVERY_CONCIERGE,
                FRONT_DESK,
                FRONT_DESK_STATION_CALL,
                UNKNOWN -> R.color.default_door_method_display_color
            }
        }

        /**
         * Some methods share a label. VIRTUAL_KEY_SCAN shows the same QR code text as VIRTUAL_KEY,
         * FRONT_DESK_STATION_CALL shows the front desk text, and BLUETOOTH shows the location
         * services text. VIRTUAL_KEY_PIN keeps its own label.
         */
        @StringRes
        fun getDisplayName(): Int {
            return when (this) {
                PANEL -> R.string.doors_method_panel
                VOIP -> R.string.doors_method_phone_call
                NFC -> R.string.doors_method_nfc
                BLUETOOTH -> R.string.doors_location_services
                FRONT_DOOR_VIEW -> R.string.doors_open_door_button
                DELIVERY_PASS -> R.string.doors_delivery_pass
                APP -> R.string.doors_method_mobile_app
                VIRTUAL_KEY, VIRTUAL_KEY_SCAN -> R.string.doors_method_virtual_key_qr_code
                VIRTUAL_KEY_PIN -> R.string.doors_method_virtual_key_pin
                RFID -> R.string.doors_method_rfid
                PARTNER_APP -> R.string.doors_method_partner_app
                DELIVERY_CONCIERGE -> R.string.doors_method_delivery_concierge
                FRONT_DESK, FRONT_DESK_STATION_CALL -> R.string.doors_method_front_desk
                DOOR_SENSOR -> R.string.doors_method_door_sensor
                REQUEST_TO_EXIT -> R.string.doors_method_request_to_exit
                SCHEDULER -> R.string.doors_method_scheduler
                TENANT_PIN -> R.string.doors_method_tenant_pin
                VEHICLE_STICKER -> R.string.doors_method_vehicle_sticker
                UNKNOWN -> R.string.doors_method_unknown
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Door) return false
        // Defers to APIResource first, so whatever the base class compares must also match before
        // any attributes are checked.
        if (!super.equals(other)) return false

        // imageThumbUrl and panelName are not compared, so releases that differ only in those
        // fields are equal.
        if (method != other.method) return false
        if (visitorType != other.visitorType) return false
        if (panelUserType != other.panelUserType) return false
        if (visitorName != other.visitorName) return false
        if (qrKeyName != other.qrKeyName) return false
        if (imageMediumUrl != other.imageMediumUrl) return false
        if (loggedAt != other.loggedAt) return false
        if (createdAt != other.createdAt) return false
        if (user != other.user) return false
        if (unit != other.unit) return false

        return true
    }

    /**
     * Mixes the same fields as equals, using the usual multiply-by-31 chain. Null fields add 0, so
     * releases that are equal always produce the same hash.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + method.hashCode()
        result = 31 * result + visitorType.hashCode()
        result = 31 * result + panelUserType.hashCode()
        result = 31 * result + (visitorName?.hashCode() ?: 0)
        result = 31 * result + (qrKeyName?.hashCode() ?: 0)
        result = 31 * result + (imageMediumUrl?.hashCode() ?: 0)
        result = 31 * result + (loggedAt?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (unit?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints only a subset of the fields. user and unit appear as their HasOne links, not as the
     * resolved objects.
     */
    override fun toString(): String {
        return "Door(method=$method, visitorType=$visitorType, panelUserType=$panelUserType, " +
            "name=$visitorName, imageMediumUrl=$imageMediumUrl, loggedAt=$loggedAt," +
            "createdAt=$createdAt, user=$user, unit=$unit)"
    }
}
