/*
 * Pairs the two feature flag states with the integers 0 for Off and 1 for On.
 */
package com.elnorel.elnorel.model.domain.feature_flag

enum class FeatureFlagBooleanValue(val value: Int) {
    Off(0), On(1);
}
