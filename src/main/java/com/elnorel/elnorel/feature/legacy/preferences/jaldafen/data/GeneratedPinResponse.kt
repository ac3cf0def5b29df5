/*
 * Carries the PIN string that Moshi maps from the JSON "pin" key.
 */
package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data

import com.squareup.moshi.Json

class GeneratedPinResponse(
    @field:Json(name = "pin")
    var pin: String? = null
)
