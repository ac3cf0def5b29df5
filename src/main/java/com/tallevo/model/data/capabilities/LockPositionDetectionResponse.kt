/*
 * Lists the kinds of lock position detection, each bound to its JSON name for Gson.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

enum class LockPositionDetectionResponse {
    @SerializedName("accelerometer")
    ACCELEROMETER,

    @SerializedName("automatic")
    AUTOMATIC,

    @SerializedName("mechanicalEncoder")
    MECHANICAL_ENCODER,

    @SerializedName("magneticEncoder")
    MAGENETIC_ENCODER,

    /**
     * Carries no JSON name, so Gson matches it only on the literal text UNKNOWN.
     */
    UNKNOWN,
}
