package app.compose.cameras

// Navigation route definitions for camera feature
sealed class CameraRoute(val route: String) {
    /**
     * Used both as the start destination and as the registered list route.
     */
    data object CameraList : CameraRoute("cameraList")

    companion object
}
