/*
 * Models a JSON:API "messages" resource, with Moshi mapping several fields to snake-case names and
 * with unit and user relationships. Derived getters label the sender, spot delivery notices by a
 * fixed phrase and flag front-desk origins.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import java.util.Date

@JsonApi(type = "messages")
data class Message(
    @field:Json(name = "message_type")
    var type: MessageType = MessageType.TEXT,
    var message: String? = null,
    var title: String? = null,
    var origin: MessageOrigin = MessageOrigin.UNKNOWN,
    var messageId: String? = null,
    val deviceName: String? = null,
    @field:Json(name = "medium_url")
    var imageMediumUrl: String? = null,
    var logoMediumUrl: String? = null,
    @field:Json(name = "voice")
    var voiceUrl: VoiceMessageUrl? = null,
    @field:Json(name = "logged_at")
    var loggedAt: Date? = null
) : APIResource() {

    /**
     * Both relationship setters are private, so these can't be reassigned from outside the class.
     */
    var unit: HasOne<Unit>? = null
        private set

    var user: HasOne<User>? = null
        private set

    val originName: String
        get() {
            // A device name is used only for package-room or front-desk origins. Otherwise the
            // origin's string resource is looked up, and "Unknown" is returned when there is no
            // application instance.
            if (deviceName != null && origin.isPackageRoomOrFrontDesk) {
                return deviceName
            }
            return ElnoRelApplication.getInstance()?.getString(
                origin.resource
            ) ?: "Unknown"
        }

    val isBuildingMessage: Boolean
        get() {
            // A null message yields false, and the match is on the exact, case-sensitive phrase.
            return type == MessageType.TEXT && message?.contains(PACKAGE_ROOM_PATTERN) == true
        }

    val isFdsMessage: Boolean
        get() = origin == MessageOrigin.FRONT_DESK

    companion object {
        const val PACKAGE_ROOM_PATTERN = "You have a delivery."
    }

}
