/*
 * Models a call log entry as a JSON:API resource of type calls, with fields read through their
 * Moshi names and the panel held as a to-one relationship. The panel is resolved only through the
 * enclosing document. Equality and hashing use the same subset of fields, so they stay consistent
 * with each other.
 */
package com.elnorel.elnorel.feature.legacy.recent.calls.data

import androidx.annotation.Keep
import com.elnorel.elnorel.model.dto.Call
import com.elnorel.elnorel.model.dto.CallStatus
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import java.util.Date

@JsonApi(type = "calls")
@Keep
class CallLog(
    var guid: String? = null,

    @field:Json(name = "call_type")
    var type: Call.Type = Call.Type.APP,

    @field:Json(name = "notification_type")
    var notificationType: Call.NotificationType = Call.NotificationType.VISITOR,

    @field:Json(name = "medium_url")
    var imageMediumUrl: String? = null,

    @field:Json(name = "display_status")
    var displayStatus: CallDisplayStatus = CallDisplayStatus.DOOR_OPENED,

    var status: CallStatus = CallStatus.UNKNOWN,

    var initial: Boolean = false,

    @field:Json(name = "logged_at")
    var loggedAt: Date? = null,

    @field:Json(name = "created_at")
    var createdAt: Date? = null

) : APIResource() {
    /**
     * Holds only the relationship reference; getPanel resolves it against document.
     */
    var panel: HasOne<Panel>? = null
    var bmxDeviceName: String? = ""

    // Resolves the related panel from the enclosing document, if both are present.
    fun getPanel(): Panel? {
        return if (document != null && panel != null) {
            panel!!.get(document)
        } else {
            null
        }
    }

    /**
     * Compares guid, type, notificationType, status, displayStatus, initial and createdAt after
     * the superclass check; imageMediumUrl, loggedAt, panel and bmxDeviceName do not affect
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CallLog

        if (guid != other.guid) return false
        if (type != other.type) return false
        if (notificationType != other.notificationType) return false
        if (status != other.status) return false
        if (displayStatus != other.displayStatus) return false
        if (initial != other.initial) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the superclass hash and folds in the same fields that equals compares,
        // multiplying by 31 before each addition, so equal logs hash alike.
        val hash = super.hashCode()
        var result = hash.times(31).plus((guid?.hashCode() ?: 0))
        result =
            31.times(result).plus(type.hashCode()).times(31).plus(notificationType.hashCode())
                .times(31).plus(displayStatus.hashCode())
        try {
            // A null status at runtime adds the hash of UNKNOWN instead of failing.
            result = result.times(31).plus(status?.hashCode() ?: CallStatus.UNKNOWN.hashCode())
        } catch (e: NullPointerException) {
        }
        result = result.times(31).plus(initial.hashCode())
        result = result.times(31).plus(createdAt?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        // Shows only guid, status, the panel reference and displayStatus, under the name Call.
        return "Call(guid=$guid, status=${status}, panel=$panel, displayStatus=$displayStatus)"
    }
}
