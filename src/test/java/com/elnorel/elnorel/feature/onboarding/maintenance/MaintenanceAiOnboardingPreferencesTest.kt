/*
 * Checks MaintenanceAiOnboardingPreferences against a real FeatureFlagRepository whose overrides
 * live in their own shared preferences file. setOverride with 1 turns maintenanceAi on. The tests
 * show that, while the flag is on, the mark calls step the state from banner to badge to
 * dismissed. They also show that the activity onboarding is tracked apart from that state. While
 * the flag is off, every should-show call tested here answers false and the mark calls change
 * nothing.
 */
package com.elnorel.elnorel.feature.onboarding.maintenance

import account.terms.FeatureFlagRepository
import android.app.Application
import android.content.Context
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import flags.FeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The maintenance AI onboarding: banner, then badge, then nothing, and only while its flag is on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaintenanceAiOnboardingPreferencesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val flags = FeatureFlagRepository(
        FirebaseRemoteConfig.getInstance(),
        context.getSharedPreferences("feature_flag_overrides", Context.MODE_PRIVATE),
        listOf(FeatureFlags.maintenanceAi),
    )
    /**
     * Both tests share these instances, but each test gets a new instance of this class, so the
     * flag starts off in each.
     */
    private val preferences = MaintenanceAiOnboardingPreferences(SharedPreferencesUtil(context), flags)

    @Test
    fun withTheFlagOnTheBannerGivesWayToTheBadgeAndThenToNothing() {
        flags.setOverride(FeatureFlags.maintenanceAi, 1)

        assertTrue(preferences.shouldShowBanner(isMaintenanceRequestsEnabled = true))
        // Passing false for maintenance requests hides the banner even with the flag on.
        assertFalse(preferences.shouldShowBanner(isMaintenanceRequestsEnabled = false))
        // Marking the badge shown moves past the banner: the banner is no longer offered and the
        // badge is.
        preferences.markBadgeShown()
        assertFalse(preferences.shouldShowBanner(true))
        assertTrue(preferences.shouldShowBadge(true))
        preferences.markDismissed()
        assertFalse(preferences.shouldShowBadge(true))
        assertEquals(MaintenanceAiOnboardingState.DISMISSED, preferences.state)
    }

    @Test
    fun withTheFlagOffNothingShowsAndNothingIsRecorded() {
        // These marks are made while the flag is off. Once the flag is on, the state is still
        // BANNER and the activity onboarding is still offered, so neither mark was recorded.
        preferences.markBadgeShown()
        preferences.markActivityShown()
        assertFalse(preferences.shouldShowBanner(true))
        assertFalse(preferences.shouldShowActivityOnboarding(true))

        flags.setOverride(FeatureFlags.maintenanceAi, 1)
        assertEquals(MaintenanceAiOnboardingState.BANNER, preferences.state)
        assertTrue(preferences.shouldShowActivityOnboarding(true))
        // Once marked with the flag on, the activity onboarding is no longer offered.
        preferences.markActivityShown()
        assertFalse(preferences.shouldShowActivityOnboarding(true))
    }
}
