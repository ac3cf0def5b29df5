/*
 * Builds Event records from two sources: a typed EventData or a raw Gson JsonObject. Both factory
 * paths copy the same scalar fields and leave any missing value null. Both pass the nested user
 * object to userFromEventJson, so users are read identically either way. An Event holds no logic
 * of its own; all the parsing lives in the companion Factory.
 */
package com.tallevo.model

import com.tallevo.model.data.EventData
import com.tallevo.util.notNull
import com.google.gson.JsonObject

import java.net.URL

class Event {
    var id: String? = null
    var timestamp: Long? = null
    var action: String? = null
    var deviceID: String? = null
    var deviceType: String? = null
    var user: User? = null
    var title: String? = null

    companion object Factory {
        private const val ID = "id"
        private const val TIMESTAMP = "timestamp"
        private const val ACTION = "action"
        private const val DEVICE_ID = "deviceID"
        private const val DEVICE_TYPE = "deviceType"
        private const val USER = "user"
        private const val USER_ID = "userID"
        private const val FIRST_NAME = "firstname"
        private const val LAST_NAME = "lastname"
        private const val THUMBNAIL = "thumbnail"
        private const val TITLE = "title"

        /**
         * Reads the user's flat keys; a missing key leaves that field null. The picture URL is set
         * only when json.notNull(THUMBNAIL) holds, and a malformed string makes the URL
         * constructor throw MalformedURLException up to the caller.
         */
        private fun userFromEventJson(json: JsonObject): User {
            val userData = User()
            userData.id = json.get(USER_ID)?.asString
            userData.firstName = json.get(FIRST_NAME)?.asString
            userData.lastName = json.get(LAST_NAME)?.asString

            if (json.notNull(THUMBNAIL)) {
                userData.userPicture = URL(json.get(THUMBNAIL)?.asString)
            }
            return userData
        }

        /**
         * Scalar fields come over as typed values, but user is still JSON, so it goes through the
         * same parser that fromJson uses.
         */
        fun fromData(eventData: EventData): Event {
            val event = Event()

            event.id = eventData.id
            event.timestamp = eventData.timestamp
            event.action = eventData.action
            event.deviceID = eventData.deviceID
            event.deviceType = eventData.deviceType
            if (eventData.user != null) {
                event.user =
                    userFromEventJson(eventData.user)
            }
            event.title = eventData.title

            return event
        }

        /**
         * Every key is read through a safe call, so an absent key yields a null field; timestamp
         * is parsed as a Long.
         */
        fun fromJson(eventJson: JsonObject): Event {
            val event = Event()
            event.id = eventJson.get(ID)?.asString
            event.timestamp = eventJson.get(TIMESTAMP)?.asLong
            event.action = eventJson.get(ACTION)?.asString
            event.deviceID = eventJson.get(DEVICE_ID)?.asString
            event.deviceType = eventJson.get(DEVICE_TYPE)?.asString
            if (eventJson.notNull(USER)) {
                event.user =
                    userFromEventJson(
                        eventJson.get(USER).asJsonObject
                    )
            }
            event.title = eventJson.get(TITLE)?.asString
            return event
        }
    }
}
