package com.elnorel.elnorel.feature.cameras

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import camerarow.cameraItem
import com.elnorel.elnorel.model.dto.Camera
import components.divider

@Composable
fun LazyItemScope.CameraItemContent(
    index: Int,
    cameras: List<Camera>,
    onCameraSelect: (String) -> Unit
) {
    // Index must be valid for cameras; the last item also gets a divider.
    val camera = cameras[index]
    cameraItem(camera) { onCameraSelect(camera.id) }
    divider()
}
