/*
 * Picks one of three registration-status screens from the intent's status extra and shows it in
 * the fragment container. onCreate reads the extra under the receivedStatus key and maps it to a
 * show method. Each show method makes the container visible, replaces its contents with a new
 * fragment, passes in any login extras that fragment needs, and tracks an analytics event. A
 * missing status or an unknown one falls back to the not-found screen.
 */
package com.elnorel.elnorel.auth.registration

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ViewIds

class FirstTimeUserActivity : BaseActivity() {
    private val receivedStatusKey = "receivedStatus"
    /**
     * Public read-only view of the same key that onCreate reads, so the key string is defined only
     * once.
     */
    val statusKey: String
        get() = receivedStatusKey
    val loginKey = "login"
    val loginTypeKey = "loginType"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_time_user_root)

        val status = intent.getStringExtra(receivedStatusKey)
        // A null status and any unrecognised value both end in showAccountNotFound, and both
        // "invite_sent" and "confirmed" show the invited screen.
        when (status != null) {
            true -> when (status) {
                "no_account" -> showAccountNotFound()
                "registered" -> showAccountFound()
                "invite_sent" -> showAccountInvited()
                "confirmed" -> showAccountInvited()
                "Not Found" -> showAccountNotFound()
                else -> showAccountNotFound()
            }
            false -> showAccountNotFound()
        }
        Logger.info("FirstTimeUserActivity", status)
    }


    private fun showAccountNotFound() {
        findViewById<FrameLayout>(ViewIds.fragment_container).visibility = View.VISIBLE
        val accountNotFoundFragment = AccountNotFoundFragment()
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, accountNotFoundFragment).commit()
        ElnoRelApplication.getAnalytics().track("account_not_found", null)
    }

    private fun showAccountFound() {
        findViewById<FrameLayout>(ViewIds.fragment_container).visibility = View.VISIBLE

        val accountFoundFragment = AccountFoundFragment()
        // The login extra must be present whenever the status is "registered", because the !!
        // throws a NullPointerException if it is absent.
        accountFoundFragment.setLogin(intent.getStringExtra(loginKey)!!)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, accountFoundFragment).commit()
        ElnoRelApplication.getAnalytics().track("account_found", null)
    }

    private fun showAccountInvited() {
        findViewById<FrameLayout>(ViewIds.fragment_container).visibility = View.VISIBLE

        val accountInvitedFragment = AccountInvitedFragment()
        // The flag defaults to true when the loginType extra is absent, but the login extra is
        // required here, just as in showAccountFound.
        accountInvitedFragment.setLoginAndFlag(
                intent.getStringExtra(loginKey)!!,
                (intent.getBooleanExtra(loginTypeKey, true)))

        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, accountInvitedFragment).commit()
        ElnoRelApplication.getAnalytics().track("account_invited", null)
    }
}
