/*
 * Models one call log entry as a JSON:API "calls" resource, reading its fields from snake_case
 * JSON names and holding a has-one link to a Panel. The panel is resolved through the document
 * that owns the resource, so it is only available once the resource is attached to a document.
 * equals and hashCode use the same fields: guid, type, notificationType, status, displayStatus,
 * initial and createdAt.
 */
package com.elnorel.elnorel.legacy.recent.calls.data

import androidx.annotation.Keep

import com.elnorel.elnorel.api.APIResource
import com.elnorel.elnorel.api.Call
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.model.dto.Panel
import com.squareup.moshi.Json

import java.util.Date

import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@Keep
@JsonApi(type = "calls")
class CallLog(
    var guid: String? = null,
    @Json(name = "call_type")
    var type: Call.Type = Call.Type.APP,
    @Json(name = "notification_type")
    var notificationType: Call.NotificationType = Call.NotificationType.VISITOR,
    @Json(name = "medium_url")
    var imageMediumUrl: String? = null,
    @Json(name = "display_status")
    var displayStatus: CallDisplayStatus = CallDisplayStatus.DOOR_OPENED,
    var status: CallStatus = CallStatus.UNKNOWN,
    var initial: Boolean = false,
    @Json(name = "logged_at")
    var loggedAt: Date? = null,
    @Json(name = "created_at")
    var createdAt: Date? = null
) : APIResource() {
    /**
     * Holds only the relationship reference; getPanel turns it into a Panel.
     */
    var panel: HasOne<Panel>? = null

    /**
     * Defaults to an empty string rather than null and takes no part in equality or hashing.
     */
    var bmxDeviceName: String? = ""

    /**
     * Returns null when there is no owning document or no panel link; otherwise it looks the panel
     * up in that document.
     */
    fun getPanel(): Panel? = document?.let {
        panel?.get(document)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        // Base-class equality is checked first, so two logs with identical fields are still
        // unequal if the APIResource check fails.
        if (!super.equals(other)) return false

        other as CallLog

        // imageMediumUrl, loggedAt, panel and bmxDeviceName are left out, so logs differing only
        // in these compare equal.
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
        var result = super.hashCode()
        result = 31 * result + (guid?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + notificationType.hashCode()
        result = 31 * result + displayStatus.hashCode()
        try {
            result = 31 * result + (status ?: CallStatus.UNKNOWN).hashCode()
        } catch (e: NullPointerException) { }
        result = 31 * result + initial.hashCode()
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the panel relationship reference, not the resolved Panel.
     */
    override fun toString(): String {
        return "Call(guid=$guid, status=$status, panel=$panel, displayStatus=$displayStatus)"
    }
}
