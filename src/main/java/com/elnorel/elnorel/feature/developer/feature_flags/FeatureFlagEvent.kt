/*
 * Lists the panel's UI events: search text changes, setting or clearing one key's raw integer
 * override, and clearing all overrides.
 */
package com.elnorel.elnorel.feature.developer.feature_flags

import featureflag2.FeatureFlagKey

sealed interface FeatureFlagEvent {
    data class SetSearchQuery(val query: String) : FeatureFlagEvent

    data class SetOverride(val key: FeatureFlagKey, val rawValue: Int) : FeatureFlagEvent

    data class ClearOverride(val key: FeatureFlagKey) : FeatureFlagEvent
    data object ClearAllOverrides : FeatureFlagEvent
}
