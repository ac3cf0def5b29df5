/*
 * Models one door release event as a JSON:API resource, mapping snake_case wire names onto Kotlin
 * properties through Moshi @Json annotations. The two nested enums carry the wire strings for the
 * release kind and the visitor kind, and each constant holds the same string in its annotation and
 * in its value property. The related panel is kept as an unresolved HasOne reference and is looked
 * up in the owning document only when asked for. Equality and hashing are written by hand over the
 * same subset of fields, so the two must be changed together.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import java.util.Calendar
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

/**
 * The jsonapi2 adapter matches this string against the type member of incoming resource objects to
 * pick this class.
 */
@JsonApi(type = "door_releases")
class Door(
    @field:Json(name = "release_method")
    var method: ReleaseMethod = ReleaseMethod.VOIP,
    @field:Json(name = "door_release_type")
    var visitorType: VisitorType = VisitorType.VISITOR,
    @field:Json(name = "panel_user_type")
    var panelUserType: PanelUserType = PanelUserType.DEFAULT,
    @field:Json(name = "name")
    var visitorName: String? = null,
    @field:Json(name = "qr_key_name")
    var qrKeyName: String? = null,
    @field:Json(name = "thumb_url")
    var imageThumbUrl: String? = null,
    @field:Json(name = "medium_url")
    var imageMediumUrl: String? = null,
    @field:Json(name = "logged_at")
    var loggedAt: Calendar? = null,
    @field:Json(name = "created_at")
    var createdAt: Calendar? = null,
    @field:Json(name = "panel_name")
    var panelName: String? = null
): APIResource() {

    /**
     * Each constant's value repeats its Json name. Keep the two identical when adding
     * constants. UNKNOWN is the catch-all for unmapped types.
     */
    enum class VisitorType(val value: String) {
        @Json(name = "visitor")
        VISITOR("visitor"),
        @Json(name = "delivery")
        DELIVERY("delivery"),

        // fallback
        @Json(name = "unknown")
        UNKNOWN("unknown")
    }

    /**
     * Some constant names differ from their wire strings: APP is "mobile" and VIRTUAL_KEY is
     * "qr_key". Constants may be renamed, but the Json name and value must stay as they are.
     */
    enum class ReleaseMethod(val value: String) {
        @Json(name = "mobile")
        APP("mobile"),
        @Json(name = "panel")
        PANEL("panel"),
        @Json(name = "nfc")
        NFC("nfc"),
        @Json(name = "voip")
        VOIP("voip"),
        @Json(name = "bluetooth")
         BLUETOOTH("bluetooth"),
        @Json(name = "delivery_pass")
        DELIVERY_PASS("delivery_pass"),
        @Json(name = "qr_key")
        VIRTUAL_KEY("qr_key"),
        @Json(name = "virtual_key_pin")
        VIRTUAL_KEY_PIN("virtual_key_pin"),
        @Json(name = "virtual_key_scan")
        VIRTUAL_KEY_SCAN("virtual_key_scan"),
        @Json(name = "front_door_view")
        FRONT_DOOR_VIEW("front_door_view"),
        @Json(name = "rfid")
        RFID("rfid"),
        @Json(name = "partner_app")
        PARTNER_APP("partner_app"),
        @Json(name = "delivery_concierge")
        DELIVERY_CONCIERGE("delivery_concierge"),
        @Json(name = "front_desk")
        FRONT_DESK("front_desk"),
        @Json(name = "front_desk_station_call")
        FRONT_DESK_STATION_CALL("front_desk_station_call"),
        @Json(name = "door_sensor")
        DOOR_SENSOR("door_sensor"),
        @Json(name = "request_to_exit")
        REQUEST_TO_EXIT("request_to_exit"),
        @Json(name = "scheduler")
        SCHEDULER("scheduler"),
        @Json(name = "tenant_pin")
        TENANT_PIN("tenant_pin"),
        @Json(name = "vehicle_sticker")
        VEHICLE_STICKER("vehicle_sticker"),
        @Json(name = "delivery_pickup_pin")
        DELIVERY_PICKUP_PIN("delivery_pickup_pin"),
        @Json(name = "virtual_fob")
        VIRTUAL_FOB("virtual_fob"),
        @Json(name = "virtual_key_swipe_to_open")
        VIRTUAL_KEY_SWIPE_TO_OPEN("virtual_key_swipe_to_open"),
        @Json(name = "license_plate")
        LICENSE_PLATE("license_plate"),

        @Json(name = "unknown")
        UNKNOWN("unknown")
    }

    /**
     * It is private and not a constructor parameter, and no code in this class assigns it. It
     * holds a reference to the related panel rather than the Panel itself.
     */
    private var panel: HasOne<Panel>? = null

    // Resolves the related panel only once the resource is attached to a document
    fun getPanel(): Panel? {
        // Resolving the HasOne reference needs the document that holds the included resources, so
        // without one the method returns null instead of resolving. A missing relationship also
        // yields null through the safe call.
        if (document != null) {
            return panel?.get(document)
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Door) return false
        // The base class check runs first, so Doors with equal fields still differ if
        // APIResource.equals says so.
        if (!super.equals(other)) return false

        // imageThumbUrl and panelName are not compared, and hashCode leaves out the same two
        // fields. Adding a field to equals without adding it to hashCode would break hashed
        // collections.
        if (method != other.method) return false
        if (visitorType != other.visitorType) return false
        if (panelUserType != other.panelUserType) return false
        if (visitorName != other.visitorName) return false
        if (qrKeyName != other.qrKeyName) return false
        if (imageMediumUrl != other.imageMediumUrl) return false
        if (loggedAt != other.loggedAt) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Each step multiplies the running value by 31 and adds the next field's hash, with null
        // counting as 0. For example, a running value of 7 followed by a null visitorName becomes
        // 217.
        result = 31 * result + method.hashCode()
        result = 31 * result + visitorType.hashCode()
        result = 31 * result + panelUserType.hashCode()
        result = 31 * result + (visitorName?.hashCode() ?: 0)
        result = 31 * result + (qrKeyName?.hashCode() ?: 0)
        result = 31 * result + (imageMediumUrl?.hashCode() ?: 0)
        result = 31 * result + (loggedAt?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        return result
    }

    /**
     * The output leaves out qrKeyName, imageThumbUrl and panelName, and labels visitorName as
     * name.
     */
    override fun toString(): String {
        return "Door(method=$method, visitorType=$visitorType, panelUserType=$panelUserType, name=$visitorName, imageMediumUrl=$imageMediumUrl, loggedAt=$loggedAt,createdAt=$createdAt)"
    }
}
