/*
 * Nullable Short parameter marshalled as Int; the value setter takes a JsonElement or any Number
 * and ignores input it cannot convert.
 */
package com.tallevo.ble.configurators

import com.google.gson.JsonElement

abstract class OptionalShortParameter(name: String, value: Short? = null) : Parameter<Short>(name, value) {

    override var marshalledValue: Int?
        get() {
            return realValue?.toInt()
        }
        set(newValue) {
            // Keeps the low 16 bits, e.g. 65537 becomes 1 and 40000 becomes -25536; null clears
            // the value.
            realValue = newValue?.toShort()
        }
    override var value: Any?
        get() = realValue
        set(value) {
            var newValue: Short? = null
            when (value) {
                is JsonElement -> {
                    // A ClassCastException from asShort yields null, so the current value is kept.
                    newValue = try { value.asShort } catch (e: ClassCastException) { null }
                }
                is Number -> newValue = value.toShort()
                else -> {}
            }

            if (newValue != null) {
                realValue = newValue
            }
        }
}
