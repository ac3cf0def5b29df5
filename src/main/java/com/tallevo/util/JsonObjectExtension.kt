/*
 * Reads a typed value nested at payload.value of a Gson JsonObject, running a fallback block when
 * either key is absent, and tests keys for non-null elements.
 */
package com.tallevo.util

import com.google.gson.JsonObject

internal const val PAYLOAD_IDENTIFIER = "payload"

internal const val VALUE_IDENTIFIER = "value"

internal inline fun <reified T : Any?> JsonObject.extractValueOrElse(
    orElseBlock: () -> T
): T {

    if (!has(PAYLOAD_IDENTIFIER)) {
        return orElseBlock()
    }

    val payload = get(PAYLOAD_IDENTIFIER).asJsonObject

    if (!payload.has(VALUE_IDENTIFIER)) {
        return orElseBlock()
    }

    val valElement = payload.get(VALUE_IDENTIFIER)
    // The reified type picks the Gson accessor, and any other type gets the raw element through an
    // unchecked cast.
    return when (T::class) {
        Int::class -> valElement.asInt
        Long::class -> valElement.asLong
        Double::class -> valElement.asDouble
        Float::class -> valElement.asFloat
        Boolean::class -> valElement.asBoolean
        String::class -> valElement.asString
        else -> valElement
    } as T
}

internal fun JsonObject.extractIntValue(): Int {
    // Yields -1 when payload or value is missing.
    return extractValueOrElse { -1 }
}

internal infix fun JsonObject.notNull(key: String): Boolean {
    return this.has(key) && !this.get(key).isJsonNull
}
