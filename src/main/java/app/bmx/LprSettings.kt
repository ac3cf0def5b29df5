package app.bmx

/**
 * A tenant's licence-plate-recognition settings: whether vehicle access tools and visitor passes
 * are on, and how many vehicles may have access tools.
 */
data class LprSettings(
    val vehicleAccessToolLimit: Int,
    val vehicleAccessToolsEnabled: Boolean,
    val vehicleVisitorPassesEnabled: Boolean,
) {
    val isVehicleAccessToolsEnabled: Boolean get() = vehicleAccessToolsEnabled

    val isEnabled: Boolean get() = vehicleAccessToolsEnabled

    val limit: Int get() = vehicleAccessToolLimit
}
