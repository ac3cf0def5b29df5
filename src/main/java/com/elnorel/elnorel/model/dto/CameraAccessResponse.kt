/*
 * Carries a single camera-viewing flag, which defaults to false.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class CameraAccessResponse(
    @field:Json(name = "canViewCameras") val canViewCameras: Boolean = false
)
