/*
 * Runs a fixed, ordered sequence of onboarding checks when the app starts. Each OnboardingStep
 * wraps a check that returns true when it handled or blocked the launch. The first step that
 * returns true stops the sequence and resets the start counter. If every step returns false, the
 * last step increments the counter instead. The global suppressed flag skips the whole sequence.
 */
package com.elnorel.elnorel.feature.onboarding

import android.app.Activity
import com.elnorel.elnorel.feature.onboarding.access_disabled.AccessDisabledActivity
import com.elnorel.elnorel.feature.onboarding.call_reminder.CallReminderActivity
import com.elnorel.elnorel.feature.onboarding.delivery_pass.DeliveryPassOnboardingActivity
import com.elnorel.elnorel.feature.onboarding.keypad.KeyPadOnBoardingActivity
import com.elnorel.elnorel.feature.onboarding.maintenance.MaintenanceAiOnboardingActivity
import com.elnorel.elnorel.feature.onboarding.new_feature.NewFeatureActivity
import com.elnorel.elnorel.feature.onboarding.permissions.PermissionActivity
import com.elnorel.elnorel.feature.onboarding.terms_of_service.TermsOfServiceUpdateActivity
import com.elnorel.elnorel.utils.BleBuildingPromptPolicy
import notification.settings.NotificationHelper
import org.koin.core.context.GlobalContext

object OnboardingLauncher {
    /**
     * While this is true, showOnboarding returns at once, and the start counter is neither reset
     * nor incremented.
     */
    private var suppressed = false
    fun setSuppressed(b: Boolean) {
        suppressed = b
    }

    fun showOnboarding(activity: Activity, showAccessDisabled: Boolean) {
        if (suppressed) return
        // An active call notification ends the sequence at its first step, before any screen is
        // considered.
        val start = OnboardingStep { NotificationHelper.hasActiveCallNotification(
            activity
        ) }
        // setNext returns the step it appends, so each chained call extends the tail, and the
        // order written here is the order of priority.
        start
            .setNext(OnboardingStep { ctx -> ChainActivity.isActive() })
            .setNext(OnboardingStep { ctx ->
                AccessDisabledActivity.startIfEnabled(
                    ctx,
                    showAccessDisabled
                )
            })
            .setNext(OnboardingStep { ctx -> PermissionActivity.shouldLaunch(ctx) })
            .setNext(OnboardingStep { ctx -> TermsOfServiceUpdateActivity.showIfNeeded(ctx) })
            .setNext(OnboardingStep { ctx -> CallReminderActivity.showReminderIfNeeded(ctx) })
            .setNext(OnboardingStep { ctx -> NewFeatureActivity.shouldShow(ctx) })
            .setNext(OnboardingStep { ctx -> DeliveryPassOnboardingActivity.launchOnboardingIfNeeded(ctx) })
            .setNext(OnboardingStep { ctx -> KeyPadOnBoardingActivity.showIfNeeded(ctx) })
            .setNext(OnboardingStep { ctx -> MaintenanceAiOnboardingActivity.launchIfEligible(ctx) })
            .setNext(OnboardingStep { ctx ->
                GlobalContext.get().get<BleBuildingPromptPolicy>().showBleOnboardingIfNeeded(
                    ctx
                )
            })
        // Evaluation starts at the head, and with no step returning true, all eleven checks run.
        start.launch(activity)
    }
}
