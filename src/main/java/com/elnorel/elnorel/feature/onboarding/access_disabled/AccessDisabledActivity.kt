/*
 * Shows a blocking screen whose button starts the logout process, and whose back press closes the
 * whole task instead of returning to earlier screens. Callers use startIfEnabled to launch it only
 * when a flag is set and to learn whether it was launched.
 */
package com.elnorel.elnorel.feature.onboarding.access_disabled

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import app.databinding.AccessDisabledBinding
import com.elnorel.elnorel.feature.onboarding.ChainActivity
import com.elnorel.elnorel.utils.LogOutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class AccessDisabledActivity : ChainActivity(), KoinComponent {

    private val logOutManager: LogOutManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = AccessDisabledBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.button.setOnClickListener {
            // The logout runs on an IO coroutine in a new scope that is not tied to this activity,
            // so destroying the activity does not cancel it.
            CoroutineScope(Dispatchers.IO).launch {
                logOutManager.startLogOutProcess()
            }
        }

        onBackPressedDispatcher.addCallback {
            // finishAffinity closes this activity and the ones below it in the task with the same
            // affinity, so back cannot reveal the screens this one blocks.
            finishAffinity()
        }
    }

    companion object {
        /**
         * Returns true only if it started the activity; with isEnabled false it starts nothing and
         * returns false.
         */
        fun startIfEnabled(context: Context, isEnabled: Boolean): Boolean {
            if (!isEnabled) return false
            context.startActivity(Intent(context, AccessDisabledActivity::class.java))
            return true
        }
    }
}
