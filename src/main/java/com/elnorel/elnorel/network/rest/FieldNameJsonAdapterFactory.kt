package com.elnorel.elnorel.network.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

/**
 * Reads and writes the app's Kotlin models through Moshi's KotlinJsonAdapterFactory, under the
 * wire names that the models give on their fields (`@field:Json(name = ...)`, which that factory
 * does not read: it reads @Json on the property or the constructor parameter only).
 */
object FieldNameJsonAdapterFactory : JsonAdapter.Factory {

    private val kotlinFactory = KotlinJsonAdapterFactory()

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = kotlinFactory.create(type, annotations.toMutableSet(), moshi) as JsonAdapter<Any>? ?: return null
        // property name -> wire name, for each field (the class's and its superclasses') whose names differ
        val wireNames = generateSequence(Types.getRawType(type)) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }
            .mapNotNull { field -> field.getAnnotation(Json::class.java)?.name?.takeIf { it != Json.UNSET_NAME && it != field.name }?.let { field.name to it } }
            .toMap()
        if (wireNames.isEmpty()) return adapter
        val propertyNames = wireNames.entries.associate { (property, wire) -> wire to property }
        return object : JsonAdapter<Any>() {
            override fun fromJson(reader: JsonReader): Any? {
                val json = reader.readJsonValue()
                return adapter.fromJsonValue(if (json is Map<*, *>) json.mapKeys { propertyNames[it.key] ?: it.key } else json)
            }

            override fun toJson(writer: JsonWriter, value: Any?) {
                val json = (if (writer.serializeNulls) adapter.serializeNulls() else adapter).toJsonValue(value)
                writer.jsonValue(if (json is Map<*, *>) json.mapKeys { wireNames[it.key] ?: it.key } else json)
            }

            override fun toString() = "$adapter with the fields' wire names"
        }
    }
}
