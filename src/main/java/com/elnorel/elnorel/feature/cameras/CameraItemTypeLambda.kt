/*
 * Turns a per-camera content-type function into a per-index one by looking up each camera in the
 * list.
 */
package com.elnorel.elnorel.feature.cameras

import com.elnorel.elnorel.model.dto.Camera

class CameraItemTypeLambda(
    private val contentType: (Camera) -> Any?,
    private val cameras: List<Camera>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(cameras[index])
}
