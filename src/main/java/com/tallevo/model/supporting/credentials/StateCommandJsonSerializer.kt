/*
 * Gson adapter that stores a StateCommand as its string value and rebuilds it with
 * StateCommand.fromString.
 */
package com.tallevo.model.supporting.credentials

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class StateCommandJsonSerializer : JsonDeserializer<StateCommand>, JsonSerializer<StateCommand> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StateCommand {
        // Text with no matching value, such as "Load" or "LOAD", becomes NO_OP, so an unexpected
        // command reads as a no-op.
        return StateCommand.fromString(json.asString)
    }

    override fun serialize(src: StateCommand, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }
}
