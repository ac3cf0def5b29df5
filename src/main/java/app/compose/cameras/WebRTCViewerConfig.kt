package app.compose.cameras

/**
 * Configuration for the WebRTC viewer.
 */
data class WebRTCViewerConfig(
	val connectionTimeout: Long = 15000L,
	val retryAttempts: Int = 3,
	val retryDelay: Long = 1000L,
	val enableDebugLogging: Boolean = false,
	val backgroundColor: String = "#000000"
)
