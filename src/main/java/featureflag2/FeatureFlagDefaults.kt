package featureflag2

import flags.FeatureFlags

/**
 * The feature flags that the app declares locally, each with its default value; the remote config
 * and the developer overrides are read for these keys.
 */
object FeatureFlagDefaults {
    val defaults: List<FeatureFlagKey> = listOf(FeatureFlags.maintenanceAi)

    fun localFeatureFlags(): List<FeatureFlagKey> = defaults
}
