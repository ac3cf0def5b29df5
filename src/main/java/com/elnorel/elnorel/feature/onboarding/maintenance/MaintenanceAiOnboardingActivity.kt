/*
 * Shows the full-screen onboarding for the maintenance AI feature, built with Compose.
 * launchIfEligible decides whether to start it, based on the preferences and on whether the
 * current tenant has maintenance requests enabled. Submitting logs an analytics event, marks the
 * onboarding dismissed, opens TabActivity with the "open_maintenance_ai" extra set and closes this
 * screen. Back simply closes the screen without changing any stored state.
 */
package com.elnorel.elnorel.feature.onboarding.maintenance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.core.view.WindowCompat
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.onboarding.ChainActivity
import com.elnorel.elnorel.model.domain.analytics.EventId
import org.koin.android.ext.android.inject
import org.koin.core.context.GlobalContext
import app.support.TenantHolder
import theme.AppTheme
import app.maintenance.ui.MaintenanceAiOnboardingScreenEntry

class MaintenanceAiOnboardingActivity : ChainActivity() {

    private val analyticsRepository: AnalyticsRepository by inject()

    private fun submitOnboarding() {
        analyticsRepository.logEvent(EventId.MAINTENANCE_AI_ONBOARDING_SUBMIT)
        // Storing DISMISSED means shouldShowBadge and shouldShowBanner both return false from now
        // on, because each needs the BADGE or BANNER state.
        GlobalContext.get().get<MaintenanceAiOnboardingPreferences>().markDismissed()
        startActivity(
            Intent(this, TabActivity::class.java)
                .putExtra("open_maintenance_ai", true)
        )
        // Finishing removes this screen from the back stack, so pressing back in TabActivity does
        // not return to the onboarding.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the Compose content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            MaintenanceOnboardingScreen(this)
        }
    }

    companion object {

        fun createIntent(context: Context): Intent =
            Intent(context, MaintenanceAiOnboardingActivity::class.java)

        /**
         * Returns true only when it actually started the activity. A null tenant counts as
         * maintenance requests being disabled, so in that case it returns false.
         */
        fun launchIfEligible(activity: Activity): Boolean {
            val prefs = GlobalContext.get().get<MaintenanceAiOnboardingPreferences>()
            if (!prefs.shouldShowActivityOnboarding(TenantHolder.getCurrentTenant()?.maintenanceRequestsEnabled == true)) {
                return false
            }
            // The shown flag is written before launching, so later calls return false even if the
            // user backs out without submitting.
            prefs.markActivityShown()
            activity.startActivity(createIntent(context = activity))
            return true
        }

        @Composable
        private fun MaintenanceOnboardingScreen(activity: MaintenanceAiOnboardingActivity) = AppTheme {
            OnboardingContent(activity)
        }

        @Composable
        private fun OnboardingContent(host: MaintenanceAiOnboardingActivity) {
            MaintenanceAiOnboardingScreenEntry(
                onSubmit = { host.submitOnboarding() },
                onBack = { host.finish() }
            )
        }
    }
}
