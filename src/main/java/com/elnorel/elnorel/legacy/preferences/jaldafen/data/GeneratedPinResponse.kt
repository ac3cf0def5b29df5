/*
 * Holds the PIN string that Moshi reads from the JSON field "pin".
 */
package com.elnorel.elnorel.legacy.preferences.jaldafen.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.Json

@StabilityInferred(parameters = 0)
class GeneratedPinResponse(
    @field:Json(name = "pin")
    var pin: String? = null
)
