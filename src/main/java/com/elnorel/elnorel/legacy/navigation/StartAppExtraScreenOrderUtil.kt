/*
 * Runs the extra screens shown at app start as an ordered chain of checks, each wrapped in a
 * ScreenChain and linked with then, starting from the unread-message check. A shared skipped flag,
 * set through setSkipped, turns the whole run into a no-op until it is cleared.
 */
package com.elnorel.elnorel.legacy.navigation

import android.app.Activity
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.legacy.activities.AccessDisabledActivity
import com.elnorel.elnorel.legacy.keypad.onboarding.ui.KeyPadOnBoardingActivity
import com.elnorel.elnorel.legacy.keys.deliverypass.ui.OnboardingActivity
import com.elnorel.elnorel.legacy.navigation.ui.BaseActivity
import com.elnorel.elnorel.legacy.preferences.CallReminderActivity
import com.elnorel.elnorel.utils.PermissionChecker
import com.elnorel.elnorel.utils.UserScreenLauncher
import messaging.UnreadMessageCounter

object StartAppExtraScreenOrderUtil {

    /**
     * Lives in an object, so it is process-wide and stays set across calls until setSkipped(false)
     * is called.
     */
    private var skipped = false

    fun setSkipped(value: Boolean) {
        this.skipped = value
    }

    fun showExtraScreens(context: Activity) {
        // While skipped, no chain is built, so none of the checks below runs.
        if (skipped) {
            return
        }
        val chain = ScreenChain {
            UnreadMessageCounter.showIfNeeded(context)
        }
        chain.then(ScreenChain {
            BaseActivity.showIfNeeded()
        })
            .then(ScreenChain {
                AccessDisabledActivity.showIfNeeded(it)
            })
            .then(ScreenChain {
                PermissionChecker().showIfNeeded(it)
            })
            .then(ScreenChain {
                CallReminderActivity.showReminderIfNeeded(it)
            })
            .then(ScreenChain {
                // With no current user, this step returns false without calling the launcher.
                val user = User.getUser() ?: return@ScreenChain false
                UserScreenLauncher.showIfNeeded(it, user)
            })
            .then(ScreenChain {
                OnboardingActivity.showIfNeeded(it)
            })
            .then(ScreenChain {
                KeyPadOnBoardingActivity.showIfNeeded(it)
            })
        // start is called only on the first link, the one built around the unread-message check;
        // the later links are those attached to it by the then calls above.
        chain.start(context)
    }
}
