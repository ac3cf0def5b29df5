/*
 * Models a call as a JSON:API resource of type "calls". Moshi field names map wire keys onto the
 * properties, and each enum's @Json names give its wire strings. The NotificationType companion
 * turns a notification type, and in one case the source type, into a caller label read from the
 * application instance's string resources. The user and unit relationships are HasOne references
 * held beside the attributes. equals, hashCode and toString cover the attributes and both
 * relationships, on top of APIResource's own versions.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.PanelUserType
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ElnoRelApplication
import com.squareup.moshi.Json
import java.util.Date
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "calls")
class Call(
    var guid: String? = null,
    @field:Json(name = "panel_name") var panelName: String? = null,
    @field:Json(name = "call_type") var type: Type = Type.VOIP,
    @field:Json(name = "panel_user_type") var panelUserType: PanelUserType = PanelUserType.DEFAULT,
    @field:Json(name = "notification_type") var notificationType: NotificationType = NotificationType.VISITOR,
    @field:Json(name = "medium_url") var imageMediumUrl: String? = null,
    @field:Json(name = "logged_at") var loggedAt: Date? = null,
    @field:Json(name = "source_id") var sourceId: Int = 0,
    @field:Json(name = "source_type") var sourceType: SourceType = SourceType.UNKNOWN,
) : APIResource() {
    //region Enums
    /**
     * [Type.VOIP] -> "voip"
     * [Type.APP] -> "mobile"
     */
    enum class Type(val value: String) {
        @Json(name = "voip")
        VOIP("voip"),
        @Json(name = "mobile")
        APP("mobile");
    }

    enum class NotificationType(val value: String) {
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
             * Only DELIVERY gets the delivery label; VISITOR, FRONT_DESK, UNKNOWN and null all get
             * the visitor label. The result is null when ElnoRelApplication.getInstance() gives
             * null.
             */
            fun getVisitorType(notificationType: NotificationType?): String? {
                return when (notificationType) {
                    DELIVERY -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_delivery_cap)
                    VISITOR -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
                    else -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
                }
            }

            /**
             * Branch order matters: the VISITOR plus FRONT_DESK_STATION case must come before the
             * plain VISITOR case, which would otherwise catch it. For example, VISITOR with
             * FRONT_DESK_STATION gives the attendant label, and VISITOR with UNKNOWN gives the
             * visitor label. FRONT_DESK gives the attendant label whatever the source, and null
             * falls through to the visitor label.
             */
            fun getCallVisitorType(notificationType: NotificationType?, sourceType: SourceType?): String? {
                return when {
                    notificationType === VISITOR && sourceType === SourceType.FRONT_DESK_STATION -> {
                        ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_attendant)
                    }
                    notificationType === FRONT_DESK -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_attendant)
                    notificationType === DELIVERY -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_delivery_cap)
                    notificationType === VISITOR -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
                    else -> ElnoRelApplication.getInstance()?.getString(R.string.incoming_call_activity_accept_call_visitor_cap)
                }
            }
        }
    }
    //endregion

    //region Has one
    /**
     * One-to-one relationships to the [User] and the [Unit] of this call.
     */
    var user: HasOne<User>? = null
        /**
         * The setters are private, so only code inside Call can assign the relationships, and
         * other code can only read them.
         */
        private set
    var unit: HasOne<Unit>? = null
        private set
    //endregion

    override fun equals(other: Any?): Boolean {
        // APIResource's equality must hold first; then every attribute and both relationships must
        // match.
        return when {
            this === other -> true
            other is Call -> {
                super.equals(other) &&
                        guid == other.guid &&
                        panelName == other.panelName &&
                        type == other.type &&
                        sourceId == other.sourceId &&
                        sourceType == other.sourceType &&
                        panelUserType == other.panelUserType &&
                        notificationType == other.notificationType &&
                        imageMediumUrl == other.imageMediumUrl &&
                        loggedAt == other.loggedAt &&
                        user == other.user &&
                        unit == other.unit
            }
            else -> false
        }
    }

    /**
     * Mixes the same fields as equals with the 31-multiplier pattern, so objects that are equal
     * under equals also hash equally.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (guid?.hashCode() ?: 0)
        result = 31 * result + (panelName?.hashCode() ?: 0)
        result = 31 * result + (type.hashCode() ?: 0)
        result = 31 * result + (sourceId.hashCode() ?: 0)
        result = 31 * result + (sourceType.hashCode() ?: 0)
        result = 31 * result + (panelUserType.hashCode() ?: 0)
        result = 31 * result + (notificationType.hashCode() ?: 0)
        result = 31 * result + (imageMediumUrl?.hashCode() ?: 0)
        result = 31 * result + (loggedAt?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (unit?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Prints only whether imageMediumUrl is null, not the URL itself.
        return "Call(guid=$guid, name=$panelName, type=$type, sourceId=$sourceId, sourceType=$sourceType, panelUserType=$panelUserType, notificationType=$notificationType, imageMediumUrlisNull=${imageMediumUrl == null}, loggedAt=$loggedAt, user=$user, unit=$unit)"
    }
}
