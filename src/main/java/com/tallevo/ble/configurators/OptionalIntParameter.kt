/*
 * Nullable Int parameter whose marshalled form is the value itself; the value setter takes a
 * JsonElement or any Number.
 */
package com.tallevo.ble.configurators

import com.google.gson.JsonElement

abstract class OptionalIntParameter(name: String, value: Int? = null) : Parameter<Int>(name, value) {

    override var marshalledValue: Int?
        get() = realValue
        set(newValue) {
            // Unlike the value setter, this accepts null and clears the value.
            realValue = newValue
        }
    override var value: Any?
        get() = realValue
        set(value) {
            var newValue: Int? = null
            when (value) {
                is JsonElement -> {
                    // A ClassCastException from asInt yields null, so the current value is kept.
                    newValue = try { value.asInt } catch (e: ClassCastException) { null }
                }
                is Number -> newValue = value.toInt()
                else -> {}
            }

            if (newValue != null) {
                realValue = newValue
            }
        }
}
