/*
 * Gson adapter that writes a StateCommandAction as its plain string value and reads it back
 * through StateCommandAction.fromString, so the enum appears in JSON as its value text rather than
 * the constant name.
 */
package com.tallevo.model.supporting.credentials

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class StateCommandActionJsonSerializer : JsonDeserializer<StateCommandAction>, JsonSerializer<StateCommandAction> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StateCommandAction {
        // Unknown strings decode to INTENT instead of failing.
        return StateCommandAction.fromString(json.asString)
    }

    override fun serialize(src: StateCommandAction, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }
}
