/*
 * Turns one JSON event object into either a story or a plain event, reading it field by field with
 * Gson's streaming JsonReader. read walks the object's keys once, collecting each recognized value
 * into locals and skipping unknown keys. It chooses the result type from eventType only after the
 * closing brace is consumed. Nested user, doorbell and nest objects are parsed inline into their
 * model types. An events array is parsed by calling read recursively on the same reader, so a
 * story can hold plain events or further stories.
 */
package com.tallevo.network.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Custom TypeAdapter for Gson to handle the nested event structure.
 * Reads either a story (eventType "story") holding a list of sub-events, or a single event.
 */
class StoryOrEventTypeAdapter : TypeAdapter<Event>() {

    override fun write(out: JsonWriter?, value: Event?) {
    }

    /**
     * Expects the reader to be at the start of an object and leaves it just past that object's
     * closing brace, which lets the events loop call it repeatedly on one reader. Values are read
     * with typed calls, so a JSON null for a recognized key makes JsonReader throw
     * IllegalStateException instead of giving null, while an absent key simply leaves its local
     * null.
     */
    override fun read(jsonReader: JsonReader): Event {
        // These header values are copied onto whichever result is built, story or plain event.
        var id: String? = null
        var eventType: String? = null
        var timestamp: Long? = null
        var storyID: String? = null
        var title: String? = null
        var icon: String? = null
        var user: EventUser? = null

        // Read for every object but used only when the result is an EventData; a story discards
        // them.
        var action: String? = null
        var deviceID: String? = null
        var deviceType: String? = null
        var attachment: String? = null
        var attachmentWidth: Int? = null
        var attachmentHeight: Int? = null
        var doorbell: EventDoorbell? = null
        var nest: Nest? = null

        // Used only for stories; it stays null when the key is absent, and the story branch turns
        // that null into an empty mutable list.
        var events: List<Event>? = null

        jsonReader.beginObject()
        // Iterate over the fields inside the event object
        while (jsonReader.hasNext()) {
            // Keys match case-sensitively, and a repeated key overwrites the earlier value, so the
            // last occurrence wins.
            when (jsonReader.nextName()) {
                "id" -> {
                    // nextString also accepts a bare number token and returns its text, so an id
                    // of 42 becomes "42".
                    id = jsonReader.nextString()
                }
                "eventType" -> {
                    eventType = jsonReader.nextString()
                }
                "timestamp" -> {
                    // nextLong also parses a quoted numeric string, so "1700" and 1700 both give
                    // 1700L.
                    timestamp = jsonReader.nextLong()
                }
                "storyID" -> {
                    storyID = jsonReader.nextString()
                }
                "title" -> {
                    title = jsonReader.nextString()
                }
                "icon" -> {
                    icon = jsonReader.nextString()
                }
                "user" -> {
                    // The user object's keys are capitalized (UserID, FirstName, LastName) except
                    // thumbnail, so a lower-case "userID" falls to skipValue and leaves the ID
                    // null.
                    jsonReader.beginObject()

                    var userID: String? = null
                    var firstName: String? = null
                    var lastName: String? = null
                    var thumbnail: String? = null
                    // Iterate over the fields inside the user object
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "UserID" -> {
                                userID = jsonReader.nextString()
                            }
                            "FirstName" -> {
                                firstName = jsonReader.nextString()
                            }
                            "LastName" -> {
                                lastName = jsonReader.nextString()
                            }
                            "thumbnail" -> {
                                thumbnail = jsonReader.nextString()
                            }
                            else -> {
                                // Skip any fields not specified in the model
                                jsonReader.skipValue()
                            }
                        }
                    }
                    jsonReader.endObject()

                    // A user is built whenever the key is present, even if none of its fields
                    // matched, which gives an EventUser holding four nulls.
                    user = EventUser(userID, firstName, lastName, thumbnail)
                }
                "events" -> {
                    jsonReader.beginArray()
                    // Read each sub-event recursively
                    events = if (jsonReader.hasNext()) {
                        ArrayList<Event>().apply {
                            while (jsonReader.hasNext()) {
                                // For {"eventType":"story","events":[{"eventType":"motion"}]},
                                // this call returns an EventData with eventType "motion", and the
                                // outer call wraps it in a StoryData holding one element.
                                val subEvent = read(jsonReader)
                                add(subEvent)
                            }
                        }
                    } else {
                        emptyList()
                    }

                    // Consumes the closing bracket so the outer loop resumes at the next key of
                    // this event.
                    jsonReader.endArray()
                }
                "action" -> {
                    action = jsonReader.nextString()
                }
                "deviceID" -> {
                    deviceID = jsonReader.nextString()
                }
                "deviceType" -> {
                    deviceType = jsonReader.nextString()
                }
                "attachment" -> {
                    attachment = jsonReader.nextString()
                }
                "attachmentWidth" -> {
                    attachmentWidth = jsonReader.nextInt()
                }
                "attachmentHeight" -> {
                    attachmentHeight = jsonReader.nextInt()
                }
                "doorbell" -> {
                    jsonReader.beginObject()
                    var videoAvailable: Boolean? = null
                    var videoUploadProgress: String? = null
                    var dvrID: String? = null

                    // Iterate over the fields inside the doorbell object
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "videoAvailable" -> {
                                // nextBoolean needs a literal true or false; a quoted "true" makes
                                // JsonReader throw.
                                videoAvailable = jsonReader.nextBoolean()
                            }
                            "videoUploadProgress" -> {
                                videoUploadProgress = jsonReader.nextString()
                            }
                            "dvrID" -> {
                                dvrID = jsonReader.nextString()
                            }
                            else -> {
                                // Skip any fields not specified in the model
                                jsonReader.skipValue()
                            }
                        }
                    }
                    jsonReader.endObject()

                    // Arguments follow the constructor's order of dvrID, progress, then
                    // availability, not the order in which the keys are read.
                    doorbell = EventDoorbell(dvrID, videoUploadProgress, videoAvailable)
                }
                "nest" -> {
                    jsonReader.beginObject()

                    var deviceName: String? = null
                    // Starts empty rather than null, so a nest without activityZones still gets an
                    // empty list. A repeated activityZones key appends to this same list instead
                    // of replacing it.
                    var activityZones: MutableList<String> = mutableListOf()
                    var animatedURL: String? = null
                    var imageURL: String? = null
                    var startTime: String? = null
                    var endTime: String? = null
                    var appURL: String? = null

                    // Iterate over the fields inside the nest object
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "deviceName" -> {
                                deviceName = jsonReader.nextString()
                            }
                            "activityZones" -> {
                                jsonReader.beginArray()
                                while (jsonReader.hasNext()) {
                                    activityZones.add(jsonReader.nextString())
                                }
                                jsonReader.endArray()
                            }
                            "animatedURL" -> {
                                animatedURL = jsonReader.nextString()
                            }
                            "imageURL" -> {
                                imageURL = jsonReader.nextString()
                            }
                            "appURL" -> {
                                appURL = jsonReader.nextString()
                            }
                            "startTime" -> {
                                startTime = jsonReader.nextString()
                            }
                            "endTime" -> {
                                endTime = jsonReader.nextString()
                            }
                            else -> {
                                // Skip any fields not specified in the model
                                jsonReader.skipValue()
                            }
                        }
                    }
                    jsonReader.endObject()

                    nest = Nest(deviceName, activityZones, animatedURL, imageURL, startTime, endTime, appURL)
                }
                else -> {
                    // Skip any fields not specified in the model
                    jsonReader.skipValue()
                }
            }
        }
        // Closing the object before building the result keeps the reader aligned for whichever
        // caller invoked read, the top-level caller or the recursive events loop.
        jsonReader.endObject()

        // Only the exact string "story" selects StoryData. Any other value, a different case such
        // as "Story", or a missing eventType produces EventData.
        return when(eventType) {
            "story" -> {
                // Separates a missing events key, which gets a fresh mutable list, from an
                // explicit empty array, which keeps the emptyList() set while reading.
                if (events == null) {
                    Event.StoryData(mutableListOf()).apply {
                        this.id = id
                        this.eventType = eventType
                        this.timestamp = timestamp
                        this.storyID = storyID
                        this.title = title
                        this.icon = icon
                        this.user = user
                    }
                } else {
                    Event.StoryData(events).apply {
                        this.id = id
                        this.eventType = eventType
                        this.timestamp = timestamp
                        this.storyID = storyID
                        this.title = title
                        this.icon = icon
                        this.user = user
                    }
                }
            }
            else -> {
                // Any events array read for a non-story is dropped here, because EventData
                // receives only the device, attachment, doorbell and nest values.
                Event.EventData(action, deviceID, deviceType, attachment, attachmentWidth, attachmentHeight, doorbell, nest).apply {
                    this.id = id
                    this.eventType = eventType
                    this.timestamp = timestamp
                    this.storyID = storyID
                    this.title = title
                    this.icon = icon
                    this.user = user
                }
            }
        }
    }
}
