/*
 * Parses a page of events from JSON with Gson into an EventsWrapper. The nextPage value becomes
 * the link string, and each element of the events array is read through StoryOrEventTypeAdapter.
 * The factory answers only for EventsWrapper and returns null for other types, so Gson uses its
 * other adapters for them.
 */
package com.tallevo.network.model

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class EventsWrapperTypeAdapterFactory : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson?, type: TypeToken<T>): TypeAdapter<T>? {
        return if (type.rawType == EventsWrapper::class.java) {
            EventsWrapperTypeAdapter(StoryOrEventTypeAdapter()) as TypeAdapter<T>
        } else {
            null
        }
    }

    private class EventsWrapperTypeAdapter(val storyOrEventTypeAdapter: StoryOrEventTypeAdapter) :
        TypeAdapter<EventsWrapper>() {
        override fun write(out: JsonWriter, value: EventsWrapper) {
        }

        /**
         * Fields may arrive in any order and unknown names are skipped. When events is absent it
         * stays null, overriding EventsWrapper's empty-list default, while an empty array gives an
         * empty list; e.g. {"events":[]} yields events = [] and endStr null.
         */
        override fun read(jsonReader: JsonReader): EventsWrapper {
            var endStr: String? = null
            jsonReader.beginObject()
            var events: List<Event>? = null
            while (jsonReader.hasNext()) {
                val eventJson = jsonReader.nextName()
                when (eventJson) {
                    "nextPage" -> {
                        endStr = jsonReader.nextString()
                    }
                    "events" -> {
                        jsonReader.beginArray()
                        events = if (jsonReader.hasNext()) {
                            mutableListOf<Event>().apply {
                                while (jsonReader.hasNext()) {
                                    // The loop relies on each read consuming exactly one whole
                                    // array element, so hasNext turns false at the array's end.
                                    add(storyOrEventTypeAdapter.read(jsonReader))
                                }
                            }
                        } else {
                            listOf()
                        }
                        jsonReader.endArray()
                    }
                    else -> {
                        jsonReader.skipValue()
                    }
                }
            }

            jsonReader.endObject()
            return EventsWrapper(endStr, events)
        }
    }
}
