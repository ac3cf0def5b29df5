/*
 * Shows a blocking screen whose only action is logout. The Launcher companion's startIfAllowed
 * reads the static TabActivity.noTenants flag, launches this screen when the flag is true, and
 * returns the flag so the caller can stop its own flow. Back presses close every activity in the
 * task affinity instead of returning to an earlier screen.
 */
package com.elnorel.elnorel.legacy.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import com.elnorel.elnorel.legacy.auth.logout.LogOutManagerImpl
import com.elnorel.elnorel.legacy.navigation.ui.BaseActivity
import app.databinding.AccessDisabledBinding

class AccessDisabledActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Starts this activity if [TabActivity.noTenants] is set.
         *
         * @return true if the AccessDisabledActivity was started
         */
        fun startIfAllowed(context: Context): Boolean {
            // The flag is read once per call, so the return value always matches whether a launch
            // was attempted.
            val startAccessDisabledActivity = TabActivity.noTenants
            if (startAccessDisabledActivity) {
                context.startActivity(
                    Intent(
                        context,
                        AccessDisabledActivity::class.java
                    )
                )
            }
            return startAccessDisabledActivity
        }
    }

    private fun onLogoutClick(view: View) {
        // Returns at once, because the logout steps run inside a coroutine that LogOutManagerImpl
        // launches.
        LogOutManagerImpl.startLogOutProcess()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = AccessDisabledBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.logoutButton.setOnClickListener(::onLogoutClick)

        // finishAffinity closes this activity and the ones below it with the same affinity, so
        // back cannot reveal a screen the user has no access to.
        onBackPressedDispatcher.addCallback {
            finishAffinity()
        }
    }
}
