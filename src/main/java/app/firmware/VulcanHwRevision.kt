/*
 * Immutable value holding a hardware revision's build version and hardware variant.
 */
package app.firmware

data class VulcanHwRevision(
    val buildVersion: String,
    val hardwareVariant: String,
)
