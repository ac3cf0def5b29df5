package com.elnorel.elnorel.model.dto

/**
 * A notification preference whose channels the API gives untyped: a channel is on when its value
 * is true, the text "true", or a non-zero number.
 */
abstract class Preference {
    protected fun getValue(value: Any?): Boolean = when (value) {
        is Boolean -> value
        is String -> value.equals("true", ignoreCase = true)
        is Number -> value.toDouble() != 0.0
        else -> false
    }
}
