package com.tallevo.ble.configurators

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/**
 * The configuration parameter of Type Boolean
 *
 * This class is used to provide a boolean value that may have a null value.
 * This makes it possible to provide a default (null) value that is different from any other possible value (true/false).
 */
abstract class OptionalBooleanParameter(name: String, value: Boolean? = null) : Parameter<Boolean>(name, value) {

    /**
     * True becomes 1, false 0, and null stays null. On write, any positive number is true, so 0
     * and negatives are false. A null write is ignored.
     */
    override var marshalledValue: Int?
        get() {
            return realValue?.let {
                when (it) {
                    true -> 1
                    false -> 0
                }
            }
        }
        set(newValue) {
            if (newValue != null) {
                realValue = newValue > 0
            }
        }

    override var value: Any?
        get() {
            return realValue
        }
        set(value) {
            // Accepts JSON booleans and numbers, Booleans and Ints. A number counts as true only
            // when it is above 0, e.g. 2 -> true, -1 -> false. Any other input, including null,
            // leaves realValue unchanged.
            var boolValue: Boolean? = null
            when (value) {
                is JsonElement -> {
                    if (value.isJsonPrimitive) {
                        val jsonPrim: JsonPrimitive = value.asJsonPrimitive
                        when {
                            jsonPrim.isBoolean -> boolValue = jsonPrim.asBoolean
                            jsonPrim.isNumber -> boolValue = jsonPrim.asInt > 0
                            else -> {}
                        }
                    }
                }
                is Boolean -> boolValue = value
                is Int -> boolValue = value > 0
                else -> {}
            }

            if (boolValue != null) {
                realValue = boolValue
            }
        }
}
