/*
 * Models a call as a JSON:API resource of type "calls", mapped to snake_case JSON fields through
 * Moshi annotations, with non-null enum fields that get defaults when the constructor leaves them
 * out. Its two has-one relationships, unit and user, are private and exposed only through getters.
 * equals and hashCode cover every field, both relationships and the superclass result, so two
 * Calls match only when all of these match. The companion of NotificationType turns a notification
 * type, and optionally a source type, into a display label. The label is looked up in the
 * application's string resources, and the result is null whenever ElnoRelApplication.getInstance()
 * returns null.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import java.util.Date
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "calls")
class Call(
    var guid: String? = null,
    @field:Json(name = "panel_name")
    var panelName: String? = null,
    @field:Json(name = "call_type")
    var type: Type = Type.VOIP,
    @field:Json(name = "panel_user_type")
    var panelUserType : PanelUserType = PanelUserType.DEFAULT,
    @field:Json(name = "notification_type")
    var notificationType : NotificationType = NotificationType.VISITOR,
    @field:Json(name = "medium_url")
    var imageMediumUrl: String? = null,
    @field:Json(name = "logged_at")
    var loggedAt: Date? = null,
    @field:Json(name = "source_id")
    var sourceId: Int = 0,
    @field:Json(name = "source_type")
    var sourceType: SourceType = SourceType.UNKNOWN
) : APIResource() {

    /**
     * These relationship holders have no setter in this class; they are read through getUnit and
     * getUser and take part in equals, hashCode and toString.
     */
    private var unit: moe.banana.jsonapi2.HasOne<Unit>? = null
    private var user: moe.banana.jsonapi2.HasOne<User>? = null

    fun getUser(): moe.banana.jsonapi2.HasOne<User>? {
        return user
    }

    fun getUnit(): moe.banana.jsonapi2.HasOne<Unit>? {
        return unit
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Call) return false
        // Returns false as soon as the APIResource comparison fails, before any field of this
        // class is compared.
        if (!super.equals(other)) return false

        if (guid != other.guid) return false
        if (panelName != other.panelName) return false
        if (type != other.type) return false
        if (sourceId != other.sourceId) return false
        if (sourceType != other.sourceType) return false
        if (panelUserType != other.panelUserType) return false
        if (notificationType != other.notificationType) return false
        if (imageMediumUrl != other.imageMediumUrl) return false
        if (loggedAt != other.loggedAt) return false
        if (user != other.user) return false
        if (unit != other.unit) return false

        return true
    }

    /**
     * Uses the same fields as equals so that equal Calls hash alike; each step multiplies the
     * running value by 31 and adds the next field's hash, and a null field adds 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (guid?.hashCode() ?: 0)
        result = 31 * result + (panelName?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + sourceId.hashCode()
        result = 31 * result + sourceType.hashCode()
        result = 31 * result + panelUserType.hashCode()
        result = 31 * result + notificationType.hashCode()
        result = 31 * result + (imageMediumUrl?.hashCode() ?: 0)
        result = 31 * result + (loggedAt?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (unit?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // imageMediumUrl is never printed; only whether it is null appears in the output.
        return "Call(guid=$guid, name=$panelName, type=$type, sourceId=$sourceId, " +
                "sourceType=$sourceType, panelUserType=$panelUserType, " +
                "notificationType=$notificationType, imageMediumUrl" +
                "isNull=${imageMediumUrl == null}, loggedAt=$loggedAt, user=$user, unit=$unit)"
    }




    /**
     * The JSON value "mobile" maps to APP, so the constant name and the wire value differ; value
     * holds the wire string.
     */
    enum class Type(val value: String) {
        @Json(name = "voip")
        VOIP("voip"),
        @Json(name = "mobile")
        APP("mobile");
    }

    enum class NotificationType(val value:String) {
        @Json(name = "visitor")
        VISITOR("visitor"),
        @Json(name = "delivery")
        DELIVERY("delivery"),
        @Json(name = "front_desk")
        FRONT_DESK("front_desk"),
        @Json(name = "unknown")
        UNKNOWN("unknown");

        companion object {
            /**
             * DELIVERY gets the delivery label; VISITOR, FRONT_DESK, UNKNOWN and a null argument
             * all get the visitor label, so FRONT_DESK -> visitor label.
             */
            fun getVisitorType(value : NotificationType?) = run breaking@ {
                value?.run {
                    when (this) {
                        VISITOR -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
                        DELIVERY -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_delivery_cap)
                        else -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
                    }
                } ?: ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
            }

            /**
             * The order of the checks matters: a VISITOR call whose source is FRONT_DESK_STATION
             * must be tested before the plain VISITOR case so that it gets the attendant label.
             * For example, (VISITOR, FRONT_DESK_STATION) -> attendant, (VISITOR, null) -> visitor,
             * (FRONT_DESK, any) -> attendant, and (UNKNOWN or null, any) -> visitor.
             */
            fun getCallVisitorType(notificationType: NotificationType?, sourceType: SourceType?) = run breaking@ {
                notificationType?.run {
                    if (this == VISITOR && sourceType == SourceType.FRONT_DESK_STATION) {
                        ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_attendant)
                    } else if (this == FRONT_DESK) {
                        ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_attendant)
                    } else if (this == DELIVERY) {

                        ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_delivery_cap)
                    } else if (this == VISITOR) {
                        ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
                    } else {
                        ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
                    }
                } ?: ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
            }
        }
    }

}
