/*
 * Models one call entry as a JSON:API resource of type "calls", mapping snake_case JSON names onto
 * Kotlin properties and falling back to defaults when fields are absent. Equality and hashing
 * extend the APIResource base with guid, type, notification type, status, initial flag and
 * creation time. They leave out the image URL, the log time and the panel. The panel is held as a
 * relationship value, and resolvePanel turns it into a Panel only when the resource has a document
 * attached.
 */
package com.elnorel.elnorel.recent.calls.data

import androidx.annotation.Keep
import com.elnorel.elnorel.api.APIResource
import com.elnorel.elnorel.api.Call
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.model.dto.Panel
import com.squareup.moshi.Json
import java.util.Date
import moe.banana.jsonapi2.JsonApi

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
    var status: CallStatus = CallStatus.UNKNOWN,
    var initial: Boolean = false,
    @field:Json(name = "logged_at")
    var loggedAt: Date? = null,
    @field:Json(name = "created_at")
    var createdAt: Date? = null
) : APIResource() {

    /**
     * The private setter means code outside this class cannot assign the relationship.
     */
    var panel: j.a.a.f_2<Panel>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes instead of using an is-check means a subclass instance is
        // never equal to a plain CallLog.
        if (this.javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CallLog

        if (guid != other.guid) return false
        if (type != other.type) return false
        if (notificationType != other.notificationType) return false
        if (status != other.status) return false
        if (initial != other.initial) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Hashes the same fields that equals compares, combined with the 31 multiplier, so equal
        // objects get equal hashes.
        result = 31 * result + (guid?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + notificationType.hashCode()
        try {
            result = 31 * result + (status ?: CallStatus.UNKNOWN).hashCode()
        } catch (e: NullPointerException) {}
        result = 31 * result + initial.hashCode()
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Call(guid=$guid, status=$status, panel=$panel)"
    }


    fun resolvePanel(): Panel? {
        // Copied to a local so the null check smart-casts for the call below.
        val document = document
        return if (document != null) {
            // Returns null when no document is attached or when panel is null.
            panel?.g(document)
        } else null
    }


}
