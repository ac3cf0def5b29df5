/*
 * Bundles encoding inputs that name access ids; only the badge name may be null.
 */
package app.flow.ops

data class EncodeRFIDForEUUseCaseInput(
    val encoderId: String,
    val accessIds: List<String>,
    val badgeId: String,
    val badgeName: String?,
    val email: String,
    val siteId: String
)
