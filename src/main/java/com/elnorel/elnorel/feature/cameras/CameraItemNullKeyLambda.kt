/*
 * Key function that returns null for every camera, so no explicit key is given.
 */
package com.elnorel.elnorel.feature.cameras

import com.elnorel.elnorel.model.dto.Camera

object CameraItemNullKeyLambda : (Camera) -> Any? {
    override fun invoke(camera: Camera): Any? = null
}
