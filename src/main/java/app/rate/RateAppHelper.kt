/*
 * Decides when to offer the app-rating prompt and shows it, using counters kept in AppSessionPrefs
 * and thresholds read from Firebase Remote Config. incrementDoorCount raises the door counter, and
 * shouldShowRateApp checks the stored counters against the remote thresholds. showRateAppDialog
 * records the showing before it shows RateAppFragment: it adds one to the shown count, resets the
 * door count to 0 and stores the current time. Each showing therefore restarts both the door-count
 * wait and the day wait before the next one.
 */
package app.rate

import androidx.fragment.app.FragmentManager
import app.prefs.AppSessionPrefs
import com.elnorel.elnorel.constant.RemoteConfigParams
import com.elnorel.elnorel.feature.legacy.rate.ui.RateAppFragment
import com.fullstory.FS
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Handles all the logic to show rate dialog in one place.
 *
 */
object RateAppHelper {

	private const val TAG = "RateAppUtil"

	/**
	 * Elapsed time is cut down to whole days: 71 hours gives 2, so with minDays 3 the result is
	 * false.
	 */
	private fun hasEnoughDays(lastShowDate: Long, minDays: Long): Boolean {
		val daysDiff = TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().timeInMillis - lastShowDate)
		FS.log_d(TAG, "daysDiff $daysDiff")
		return daysDiff >= minDays
	}

	/**
	 * Increment the app's quantity for every door open.
	 */
	fun incrementDoorCount() {
		val appSessionPrefs = AppSessionPrefs()
		val count = appSessionPrefs.rateDoorCount
		FS.log_d(TAG, "incrementDoorOpenCount $count")
		appSessionPrefs.setRateDoorCount(count + 1)
	}

	/**
	 * Based on the configuration and application variable, This method will
	 * determine whether to show the app rating dialog to user.
	 *
	 * @return whether to show the rating dialog or not.
	 */
	fun shouldShowRateApp(): Boolean {
		// Remote Config returns 0 or false for unset keys, so an unset enable flag blocks the
		// prompt, and an unset show limit does too.
		val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
		val configDoorCount = firebaseRemoteConfig.getLong(RemoteConfigParams.REVIEW_MINIMUM_DOOR_COUNT.paramName)
		val configDayCount = firebaseRemoteConfig.getLong(RemoteConfigParams.REVIEW_MINIMUM_DAYS_COUNT.paramName)
		val configShowCount = firebaseRemoteConfig.getLong(RemoteConfigParams.REVIEW_MAX_SHOWN_COUNT.paramName)
		val configAppRate = firebaseRemoteConfig.getBoolean(RemoteConfigParams.APP_REVIEW_REMOTE_CONFIG_KEY.paramName)

		val appSessionPrefs = AppSessionPrefs()
		val doorOpenCount = appSessionPrefs.rateDoorCount
		val lastShownDate = appSessionPrefs.lastShowDate
		val shownCount = appSessionPrefs.rateShownCount
		val reviewCompleted = appSessionPrefs.isReviewCompleted
		val doNotShowAgain = appSessionPrefs.isDoNotShowAgain

		val daysDifference = hasEnoughDays(lastShownDate, configDayCount)
		val doorCountCondition = doorOpenCount >= configDoorCount
		// With a limit of 3, the prompt can appear after 0, 1 or 2 earlier showings, but never
		// once 3 are recorded.
		val showRepeatConditio = shownCount < configShowCount

		FS.log_d(TAG,
								"doorCountConfig $configDoorCount. " +
																		" dayCountConfig $configDayCount. " +
																		" doorCount $doorOpenCount. " +
																		" lastShownDate $lastShownDate. " +
																		" shownCount $shownCount. " +
																		" doNotShowAgain   $doNotShowAgain . " +
																		" appRateEnabled  $configAppRate. dayCondition  $daysDifference. " +
																		" doorCondition  $doorCountCondition. " +
																		" repeatCondition  $showRepeatConditio. reviewCompleted  " + reviewCompleted + ". show " +
																		(!doNotShowAgain && configAppRate && daysDifference && doorCountCondition && showRepeatConditio && !reviewCompleted)
		)
		// All six conditions must hold at once, so either a finished review or the
		// do-not-show-again flag blocks the prompt whatever the counters say.
		return (!doNotShowAgain && configAppRate && daysDifference && doorCountCondition && showRepeatConditio && !reviewCompleted)
	}

	/**
	 * Show the actual rating dialog to the user.
	 */
	fun showRateAppDialog(supportFragmentManager: FragmentManager?, finishOnClose: Boolean) {
		supportFragmentManager?.let {
			val appSessionPrefs = AppSessionPrefs()
			val numberOfShows = appSessionPrefs.rateShownCount
			// The counters are written before show, so a showing that throws still counts against
			// the limit and resets the door and day waits.
			appSessionPrefs.setRateShownCount(numberOfShows + 1)
			appSessionPrefs.setRateDoorCount(0)
			appSessionPrefs.setLastShowDate(Calendar.getInstance().getTimeInMillis())

			val rateFragment = RateAppFragment()
			rateFragment.finishOnClose = finishOnClose

			try {
				rateFragment.show(it, TAG)
			} catch (e: IllegalStateException) {
				// Activity is in incorrect state
			}
		} ?: run {
			// A null manager changes no counters and only logs the error.
			FS.log_e(TAG, "SupportFragmentManager null")
		}
	}
}
