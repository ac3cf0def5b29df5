package com.elnorel.elnorel.feature.access

import app.access.compose.AccessDetailsMapper
import app.access.compose.AccessDetailsScreen
import app.analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import com.elnorel.elnorel.feature.account.support.FragmentMessageTag
import com.elnorel.elnorel.feature.account.support.SupportDestination
import com.elnorel.elnorel.feature.account.support.SupportFragment
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import org.koin.android.ext.android.inject
import theme.AppTheme

/**
 * ACTIVITY: Full-screen activity for viewing door access details.
 */
class AccessViewerActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_DOOR = "extra_door"

        /**
         * Creates an intent to launch the Access Viewer Activity.
         * @param context The context to create the intent from
         * @param door The door to display details for
         * @return Intent configured for this activity
         */
        fun createIntent(
            context: Context,
            door: BmxDoorRelease,
        ): Intent =
            Intent(context, AccessViewerActivity::class.java).apply {
                // BmxDoorRelease goes in as a Parcelable extra; onCreate reads it back under this
                // same key.
                putExtra(EXTRA_DOOR, door)
            }
    }

    /**
     * Analytics tracker used to report screen views.
     */
    private val viewModel: AnalyticsTracker by inject()

    /**
     * Renders the main screen with theme applied.
     * @param door The door release to display
     */
    @Composable
    private fun renderScreen(door: BmxDoorRelease) {
        AppTheme {
            renderContent(door = door)
        }
    }

    /**
     * Renders the main screen content.
     * @param door The door release to display
     */
    @Composable
    private fun renderContent(door: BmxDoorRelease) {
        val accessDetailsUi = AccessDetailsMapper().toAccessDetailsUi(door)
        AccessDetailsScreen(
            state = accessDetailsUi,
            onBack = { finish() },
            onReportIssue = { showSupportDialog() },
        )
    }

    /**
     * Tracks the access details and photo view screens.
     * @param door The door release that was accessed
     */
    private fun navigateToDetails(door: BmxDoorRelease) {
        viewModel.trackScreen(ScreenId.USER_ACTIVITY_ACCESS_DETAILS, AccessViewerActivity::class.java)
        // The second event records the door's release method name as its detail.
        viewModel.trackScreen(ScreenId.ACTIVITY_PHOTO_VIEW, AccessViewerActivity::class.java, door.releaseMethod.name)
    }


    /**
     * Shows the support dialog for reporting access issues.
     */
    private fun showSupportDialog() {
        // Opens support at the requests path, tagged as a license-plate issue report, in a dialog
        // owned by this activity's fragment manager.
        SupportFragment
            .newInstance(
                SupportDestination.RequestsDestination.path,
                FragmentMessageTag.LPR_REPORT_ISSUE,
            ).show(supportFragmentManager, "SupportFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting this activity without createIntent (so with no door extra) throws here and
        // crashes on launch.
        val door =
            intent.getParcelableExtra<BmxDoorRelease>(EXTRA_DOOR)
                ?: throw IllegalArgumentException("Door must be provided")
        // The door is read once in onCreate and passed down, so the composables never touch the
        // intent.
        setContent {
            renderScreen(door = door)
        }
        // Runs on every onCreate, so both screens are tracked again when the activity is
        // recreated, for example after rotation.
        navigateToDetails(door = door)
    }
}
