/*
 * Reads a status string from the launching intent and fills the fragment container with one of
 * three screens, logging one analytics event for each outcome. The values "invite_sent" and
 * "confirmed" lead to the invitation screen, which also receives the login and login-type extras.
 * "registered" leads to the account-found screen, and every other value, including a missing one,
 * leads to the registration screen. Each show method first makes the container visible and then
 * replaces whatever fragment is in it.
 */
package com.elnorel.elnorel.legacy.auth.registration

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import views.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.utils.Logger2

@StabilityInferred(parameters = 0)
class FirstTimeUserActivity : BaseActivity() {

    /**
     * These keys must match the ones used by whoever starts this activity; the login-type extra is
     * read as a boolean, where true means an email login in the invitation screen.
     */
    val statusExtraKey = "receivedStatus"
    val loginExtraKey = "login"
    val loginTypeExtraKey = "loginType"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_time_user_root)

        val status = intent.getStringExtra(statusExtraKey)

        // A missing status takes the same path as an unrecognised one.
        if (status == null) {
            showAccountNotFound()
        } else {
            // Matching is exact and case-sensitive, so for example "Registered" falls to else and
            // shows the registration screen.
            when (status) {
                "invite_sent" -> showAccountInvited()
                "registered" -> showAccountFound()
                "no_account" -> showAccountNotFound()
                "confirmed" -> showAccountInvited()
                "Not Found" -> showAccountNotFound()
                else -> showAccountNotFound()
            }
        }
        // Runs after the transaction is committed, and status may still be null here.
        Logger2.info("FirstTimeUserActivity", status)
    }

    private fun showAccountNotFound() {
        findViewById<FrameLayout>(ViewIds.firstTimeUserContainer).visibility = View.VISIBLE
        val fragment = FirstTimeUserRegistrationFragment()
        // commit only schedules the transaction, so the fragment's view is created later on the
        // main thread.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        ElnoRelApplication.analytics.logEvent("account_not_found", null)
    }

    private fun showAccountInvited() {
        findViewById<FrameLayout>(ViewIds.firstTimeUserContainer).visibility = View.VISIBLE
        val fragment = FirstTimeUserSuccessfulFragment()
        // The details are stored on the fragment before the commit, so they are set before its
        // onViewCreated reads them; a missing login becomes "" and a missing login type defaults
        // to true.
        fragment.setLoginDetails(
            intent.getStringExtra(loginExtraKey) ?: "",
            intent.getBooleanExtra(loginTypeExtraKey, true)
        )
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        ElnoRelApplication.analytics.logEvent("account_invited", null)
    }

    private fun showAccountFound() {
        findViewById<FrameLayout>(ViewIds.firstTimeUserContainer).visibility = View.VISIBLE
        val fragment = FirstTimeUserFoundUserFragment()
        fragment.setLogin(intent.getStringExtra(loginExtraKey) ?: "")
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        ElnoRelApplication.analytics.logEvent("account_found", null)
    }
}
