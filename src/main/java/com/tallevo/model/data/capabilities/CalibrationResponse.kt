/*
 * Maps calibration mode strings to constants; "automatic" becomes AUTOMATIC_CALIBRATION, and
 * UNKNOWN, with no annotation, matches only the string "UNKNOWN".
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

enum class CalibrationResponse {
    @SerializedName("singleTurn")
    SINGLE_TURN,

    @SerializedName("automatic")
    AUTOMATIC_CALIBRATION,

    @SerializedName("multiTurn")
    MULTI_TURN,

    UNKNOWN
}
