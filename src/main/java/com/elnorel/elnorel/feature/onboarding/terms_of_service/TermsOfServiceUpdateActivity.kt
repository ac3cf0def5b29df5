/*
 * Decides whether the user must acknowledge updated Terms of Service and, if so, shows a screen
 * for it whose Compose UI and outcomes come from a Koin-provided view model. The static check
 * compares a remote-config version against the version the cached user acknowledged and one saved
 * in shared preferences. All three are parsed as yyyy-MM-dd dates, and the activity starts only
 * when the remote date is later than every acceptance date that parses. While at least STARTED,
 * the running activity collects the view model's effects and accept failures, finishing on
 * navigate-next, opening URLs in a web-view bottom sheet and showing a generic error sheet on
 * failure.
 */
package com.elnorel.elnorel.feature.onboarding.terms_of_service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.ConfigurableBottomSheet
import com.elnorel.elnorel.component.legacy.components.bottom_sheets.WebViewBottomSheetDialogFragment
import com.elnorel.elnorel.constant.RemoteConfigParams
import com.elnorel.elnorel.data.repository.UserRepository
import com.elnorel.elnorel.feature.onboarding.ChainActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import kotlinx.coroutines.launch
import logging3.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppTheme

class TermsOfServiceUpdateActivity : ChainActivity(ScreenId.TOS_UPDATE) {

    companion object {
        private const val TAG = "TermsOfServiceUpdateActivity"

        /**
         * Returns true only after launching the activity; false covers a missing cached user, a
         * blank or unparsable remote version, and an already accepted version.
         */
        fun showIfNeeded(activity: Activity): Boolean {
            AppLogger.coreLogger.logInfo(
                TAG,
                "Checking if Terms of Service must be displayed.",
            )

            val user = UserRepository.getCachedUser()
            if (user == null) {
                AppLogger.uiLogger.logErrorMessage(
                    TAG,
                    "BmxUser is null. Can't check if Terms of Service must be displayed. Skip Terms of Service Acknowledgement",
                )

                // Without a cached user there is no acknowledged version to compare, so the screen
                // is skipped rather than shown.
                return false
            }

            val remoteLatestTermsOfServiceUpdateVersion =
                FirebaseRemoteConfig.getInstance().getString(RemoteConfigParams.TERMS_OF_SERVICE_LATEST_VERSION.paramName)
            val lastAcceptedPrivacyPolicyVersion = user.acknowledgedPrivacyPolicyVersion
            // A locally persisted acceptance counts too, so either source alone is enough to skip
            // the screen.
            val persistedAcceptedVersion = SharedPreferencesUtil(activity.applicationContext).getString(
                SharedPreferencesUtil.Key.LAST_ACCEPTED_TOS_VERSION,
            )
            AppLogger.coreLogger.logInfo(
                TAG,
                "Latest TOS version   : $remoteLatestTermsOfServiceUpdateVersion",
            )
            AppLogger.coreLogger.logInfo(
                TAG,
                "Last accepted version: $lastAcceptedPrivacyPolicyVersion",
            )
            AppLogger.coreLogger.logInfo(
                TAG,
                "Persisted accepted   : $persistedAcceptedVersion",
            )

            // Blank or malformed strings become null here instead of throwing, and the null checks
            // below decide what a missing date means.
            val remoteLatestTermsOfServiceUpdateVersionDate = parseDate(remoteLatestTermsOfServiceUpdateVersion)
            val lastAcceptedPrivacyPolicyVersionDate = parseDate(lastAcceptedPrivacyPolicyVersion)
            val persistedAcceptedVersionDate = parseDate(persistedAcceptedVersion)

            // With no valid remote version there is nothing to compare against, so the check errs
            // on the side of not showing the screen.
            if (remoteLatestTermsOfServiceUpdateVersionDate == null) {
                AppLogger.uiLogger.logInfo(
                    TAG,
                    "Latest TOS version is empty or invalid. Skip Terms of Service Acknowledgement",
                )
                return false
            }
            // Skip when either the server or the locally persisted accepted version is not older than the latest one
            val isServerVersionIgnored = lastAcceptedPrivacyPolicyVersionDate != null &&
                !remoteLatestTermsOfServiceUpdateVersionDate.isAfter(lastAcceptedPrivacyPolicyVersionDate)
            // isAfter is false for equal dates, so an acceptance date equal to the remote one
            // counts as accepted; a null acceptance date never causes a skip, and if both are null
            // the screen is shown.
            val isPersistedVersionIgnored = persistedAcceptedVersionDate != null &&
                !remoteLatestTermsOfServiceUpdateVersionDate.isAfter(persistedAcceptedVersionDate)
            if (isServerVersionIgnored || isPersistedVersionIgnored) {
                AppLogger.uiLogger.logInfo(
                    TAG,
                    "Skip Terms of Service Acknowledgement",
                )
                return false
            }

            AppLogger.uiLogger.logInfo(
                TAG,
                "Show Terms of Service Acknowledgement",
            )
            val intent = Intent(activity, TermsOfServiceUpdateActivity::class.java)
            // If this activity is already at the top of the task, the intent is delivered to that
            // instance instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
            return true
        }

        private fun parseDate(dateString: String?): LocalDate? {
            // Null or whitespace-only input returns null without logging; only non-blank text that
            // fails to parse is logged as a warning.
            if (dateString.isNullOrBlank()) {
                return null
            }
            return try {
                LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            } catch (exception: DateTimeParseException) {
                AppLogger.coreLogger.logWarningMessage(
                    TAG,
                    "Failed to parse date string: $dateString",
                    exception,
                )
                null
            }
        }
    }

    private val viewModel: TermsOfServiceUpdateViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, so the Compose screen must handle insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and restarted on
            // return, so no fragment transaction is attempted while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect { effect ->
                    when (effect) {
                        is Effect.NavigateNext -> {
                            // Guards against calling finish again if another NavigateNext arrives
                            // while the activity is already finishing.
                            if (!isFinishing) {
                                finish()
                            }
                        }

                        is Effect.OpenUrl -> {
                            // Each OpenUrl effect shows a new sheet; the tag does not prevent
                            // several from being open at once.
                            WebViewBottomSheetDialogFragment.newInstance(effect.url)
                                .show(supportFragmentManager, "WebViewBottomSheetDialogFragment")
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every emitted failure shows the same generic error sheet, and the emitted value
                // is ignored.
                viewModel.acceptFailures.collect {
                    ConfigurableBottomSheet.createWithText(
                        title = getString(R.string.error),
                        body = getString(R.string.ui_error_message_fallback),
                        primaryButtonTitle = getString(R.string.ok),
                    ).show(supportFragmentManager, "ConfigurableBottomSheet")
                }
            }
        }

        setContent {
            AppTheme {
                // The screen receives the whole view model, so UI actions go to it and their
                // results come back through the flows collected above.
                TermsOfServiceUpdateScreen(
                    model = viewModel,
                )
            }
        }
    }
}
