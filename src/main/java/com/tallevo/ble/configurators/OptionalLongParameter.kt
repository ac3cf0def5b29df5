/*
 * Nullable Long parameter marshalled as Int; the value setter takes a JsonElement or any Number
 * and ignores input it cannot convert.
 */
package com.tallevo.ble.configurators

import com.google.gson.JsonElement

abstract class OptionalLongParameter(name: String, value: Long? = null) : Parameter<Long>(name, value) {

    override var marshalledValue: Int?
        get() {
            // Narrowing keeps the low 32 bits, so 4294967297L marshals to 1.
            return realValue?.toInt()
        }
        set(newValue) {
            // A null marshalled value clears the parameter.
            realValue = newValue?.toLong()
        }
    override var value: Any?
        get() = realValue
        set(value) {
            var newValue: Long? = null
            when (value) {
                is JsonElement -> {
                    // A ClassCastException from asLong yields null, so the current value is kept.
                    newValue = try { value.asLong } catch (e: ClassCastException) { null }
                }
                is Number -> newValue = value.toLong()
                else -> {}
            }

            if (newValue != null) {
                realValue = newValue
            }
        }
}
