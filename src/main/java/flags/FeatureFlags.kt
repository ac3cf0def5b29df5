package flags

import featureflag2.FeatureFlagKey

/** The app's feature flags: each one's remote-config key and its default. */
object FeatureFlags {
    val maintenanceAi = FeatureFlagKey.BooleanKey("android_maintenance_ai_enabled", false)
}
