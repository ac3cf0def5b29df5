package analytics.events

import android.os.Bundle

/**
 * Null values, and values that match none of the probed types, are left out of the map.
 */
fun Bundle.toMap(): Map<String, Any> {
    return buildMap {
        this@toMap.keySet().forEach { key ->
            val value = getValueOrNull(key)
            value?.let { this[key] = value }
        }
    }
}

// THE BUNDLE GETTERS DON'T TELL THE TYPE SO WE FIRST TRY THE MOST GENERIC TYPE STRING
// THEN EACH SPECIFIC TYPE IN TURN
// WARNING: PARCELABLE AND SERIALIZABLE OBJECTS ARE NOT COVERED HERE
// SO DON'T USE THEM AS ENTITY BUNDLE VALUES
private fun Bundle.getValueOrNull(key: String): Any? {
    getString(key)?.let { return it }
    // A stored value of the probed type is returned whatever the default, so the two reads agree.
    // A missing key or another type returns each default, so they differ. The same test applies to
    // each type below.
    if (getBoolean(key, false) == getBoolean(key, true)) return getBoolean(
        key
    )
    if (getInt(key, Int.MIN_VALUE) == getInt(key, Int.MAX_VALUE)) return getInt(key)
    if (getLong(key, Long.MIN_VALUE) == getLong(key, Long.MAX_VALUE)) return getLong(
        key
    )
    // NaN never equals itself, so a stored NaN float or double yields null.
    if (getFloat(key, Float.NEGATIVE_INFINITY) == getFloat(key, Float.POSITIVE_INFINITY)) return getFloat(
        key
    )
    if (getDouble(
            key,
            Double.NEGATIVE_INFINITY
        ) == getDouble(key, Double.POSITIVE_INFINITY)
    ) return getDouble(key)
    return null
}
