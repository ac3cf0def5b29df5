/*
 * Draws the camera at a given list position as a clickable row, followed by a divider.
 */
package com.elnorel.elnorel.feature.cameras

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.compose.cameras.CameraItem
import com.elnorel.elnorel.model.dto.Camera
import component.divider

@Composable
fun LazyItemScope.CameraItemContent(
    index: Int,
    cameras: List<Camera>,
    onCameraSelect: (String) -> Unit
) {
    // Index must lie within cameras, or the list access throws.
    val camera = cameras[index]
    CameraItem(camera) { onCameraSelect(camera.id) }
    divider()
}
