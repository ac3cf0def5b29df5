/*
 * Bundles encoding inputs that name lock ids; only the badge name may be null.
 */
package app.flow.ops

data class EncodeRFIDForPMUseCaseInput(
    val encoderId: String,
    val lockIds: List<String>,
    val badgeId: String,
    val badgeName: String?,
    val email: String,
    val siteId: String
)
