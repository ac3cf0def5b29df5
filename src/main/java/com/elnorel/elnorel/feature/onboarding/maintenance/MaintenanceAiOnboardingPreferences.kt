/*
 * Keeps maintenance AI onboarding progress in shared preferences. It stores a state name (BANNER,
 * BADGE or DISMISSED) and a boolean that records whether the full-screen onboarding was launched.
 * Every write does nothing while the feature flag is off. Every shouldShow check needs both the
 * flag and the caller's maintenance-requests value to be true.
 */
package com.elnorel.elnorel.feature.onboarding.maintenance

import com.elnorel.elnorel.utils.SharedPreferencesUtil
import account.terms.FeatureFlagRepository
import flags.FeatureFlags

class MaintenanceAiOnboardingPreferences(
    private val sharedPreferencesUtil: SharedPreferencesUtil,
    private val featureFlagRepository: FeatureFlagRepository
) {

    val isFeatureEnabled: Boolean
        get() = featureFlagRepository.isEnabled(FeatureFlags.maintenanceAi)

    /**
     * A missing or unrecognised stored string reads as BANNER through fromName, so a fresh install
     * starts at the banner stage.
     */
    var state: MaintenanceAiOnboardingState
        get() = MaintenanceAiOnboardingState.fromName(
            sharedPreferencesUtil.getString(SharedPreferencesUtil.Key.MAINTENANCE_AI_ONBOARDING_STATE)
        )
        private set(value) {
            if (!isFeatureEnabled) return
            // Compares against the value read back from storage and skips the write when nothing
            // would change.
            if (state == value) return
            sharedPreferencesUtil.setString(
                SharedPreferencesUtil.Key.MAINTENANCE_AI_ONBOARDING_STATE,
                value.name
            )
        }

    fun markBadgeShown() {
        state = MaintenanceAiOnboardingState.BADGE
    }

    fun markDismissed() {
        state = MaintenanceAiOnboardingState.DISMISSED
    }

    fun markActivityShown() {
        if (!isFeatureEnabled) return
        sharedPreferencesUtil.setBoolean(
            SharedPreferencesUtil.Key.MAINTENANCE_AI_ONBOARDING_ACTIVITY_SHOWN, true
        )
    }

    fun shouldShowBadge(isMaintenanceRequestsEnabled: Boolean): Boolean {
        return isFeatureEnabled && isMaintenanceRequestsEnabled && state == MaintenanceAiOnboardingState.BADGE
    }

    fun shouldShowBanner(isMaintenanceRequestsEnabled: Boolean): Boolean {
        return isFeatureEnabled && isMaintenanceRequestsEnabled && state == MaintenanceAiOnboardingState.BANNER
    }

    /**
     * Unlike the badge and banner checks, this ignores state and looks only at the shown flag, so
     * DISMISSED does not stop the activity from launching.
     */
    fun shouldShowActivityOnboarding(isMaintenanceRequestsEnabled: Boolean): Boolean {
        return isFeatureEnabled &&
                isMaintenanceRequestsEnabled &&
                !sharedPreferencesUtil.getBoolean(
                    SharedPreferencesUtil.Key.MAINTENANCE_AI_ONBOARDING_ACTIVITY_SHOWN
                )
    }
}
