package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep
import jk.b_2

/**
 * Built without the flag, canViewCameras is false and viewing is denied.
 */
@Keep
data class CameraAccessResponse(
    @field:b_2(name = "canViewCameras") val canViewCameras: Boolean = false
)
