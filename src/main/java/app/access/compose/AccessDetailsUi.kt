package app.access.compose

/**
 * UI model for door access log details.
 */
data class AccessDetailsUi(
    val dateTimeText: String,
    val accessPointName: String,
    val licensePlate: String,
    val imageUrl: String?
)
