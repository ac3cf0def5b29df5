/*
 * Tracks whether camera info and stream info have both arrived.
 */
package app.compose.cameras

data class LoadingStates(
    val isCameraInfoReady: Boolean = false,
    val isStreamInfoReady: Boolean = false
) {
    val isReady: Boolean
        get() = isCameraInfoReady && isStreamInfoReady
}
