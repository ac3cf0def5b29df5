/*
 * Shows one of three first-time-user fragments in R.id.fragment_container, chosen by the
 * "receivedStatus" extra, and logs a matching analytics event. Each show method makes the
 * container visible, replaces any fragment already there and commits. It then logs
 * ACCOUNT_NOT_FOUND, ACCOUNT_FOUND or ACCOUNT_INVITED. The "login" and "loginType" extras are
 * copied into the found-user and successful fragments before their transaction is committed. The
 * view binding exists from onCreate until onDestroy.
 */
package com.elnorel.elnorel.feature.legacy.auth.registration

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import app.databinding.ActivityFirstTimeUserBinding
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.get
import app.support.Logger2

@StabilityInferred(parameters = 0)
class FirstTimeUserActivity : BaseActivity(null) {
    private var _binding: ActivityFirstTimeUserBinding? = null

    /**
     * Koin resolves the repository only on first access, which is the first show call in onCreate.
     */
    private val analyticsRepository: AnalyticsRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<AnalyticsRepository>()
    }
    /**
     * These are the extra keys the launching intent must use. The status values matched in
     * onCreate are compared as exact, case-sensitive strings.
     */
    val statusExtraKey = "receivedStatus"
    val loginExtraKey = "login"
    val loginTypeExtraKey = "loginType"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityFirstTimeUserBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        val status = intent.getStringExtra(statusExtraKey)
        // "registered" leads to the found-user screen, and "invite_sent" or "confirmed" lead to
        // the successful screen. Every other value leads to the registration screen, including a
        // missing extra, which arrives as null. For example, "Registered" or "pending" both show
        // registration and log ACCOUNT_NOT_FOUND.
        when (status) {
            "registered" -> {
                showFoundUserFragment()
            }

            "invite_sent", "confirmed" -> {
                showSuccessfulFragment()
            }

            "no_account", "Not Found" -> {
                showRegistrationFragment()
            }

            else -> {
                showRegistrationFragment()
            }
        }

        Logger2.info("FirstTimeUserActivity", status)
    }

    override fun onDestroy() {
        super.onDestroy()

        _binding = null
    }

    /**
     * Throws if read before the inflate in onCreate or after onDestroy clears it.
     */
    private val binding: ActivityFirstTimeUserBinding
        get() = _binding!!

    private fun showRegistrationFragment() {
        binding.fragmentContainer.visibility = View.VISIBLE
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val fragment = FirstTimeUserRegistrationFragment()
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
        analyticsRepository.logEvent(EventId.ACCOUNT_NOT_FOUND)
    }

    private fun showFoundUserFragment() {
        binding.fragmentContainer.visibility = View.VISIBLE
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // A missing login extra becomes an empty string, so the fragment always receives a
        // non-null login.
        val fragment = FirstTimeUserFoundUserFragment().apply {
            setLogin(intent.getStringExtra(loginExtraKey).orEmpty())
        }
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
        analyticsRepository.logEvent(EventId.ACCOUNT_FOUND)
    }

    private fun showSuccessfulFragment() {
        binding.fragmentContainer.visibility = View.VISIBLE
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val fragment = FirstTimeUserSuccessfulFragment()
        // When the loginType extra is absent it defaults to true, which the fragment treats as an
        // email login.
        fragment.setContactInfo(
            intent.getStringExtra(loginExtraKey).orEmpty(),
            intent.getBooleanExtra(loginTypeExtraKey, true)
        )
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
        analyticsRepository.logEvent(EventId.ACCOUNT_INVITED)
    }
}
