package featureflag2

/**
 * The feature flags that the app declares locally, each with its default value; the remote config
 * and the developer overrides are read for these keys. The first commit declares none yet.
 */
object FeatureFlagDefaults {
    val defaults: List<FeatureFlagKey> = emptyList()

    fun localFeatureFlags(): List<FeatureFlagKey> = defaults
}
