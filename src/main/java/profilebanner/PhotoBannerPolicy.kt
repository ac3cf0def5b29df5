/*
 * Decides whether to show the banner that asks for a profile photo, using a dismissal count and a
 * last-dismissal timestamp kept in shared preferences. recordDismissWithoutAction updates both
 * values, and shouldShowBanner reads them.
 */
package profilebanner

import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.elnorel.elnorel.utils.SharedPreferencesUtil.Key.PROFILE_PHOTO_BANNER_DISMISS_WITHOUT_ACTION_COUNT
import com.elnorel.elnorel.utils.SharedPreferencesUtil.Key.PROFILE_PHOTO_BANNER_LAST_DISMISS_WITHOUT_ACTION_AT
import java.util.concurrent.TimeUnit

class PhotoBannerPolicy(private val sharedPreferencesUtil: SharedPreferencesUtil) {
    companion object {
        private const val MAX_DISMISSALS: Int = 4

        private val DISMISS_COOLDOWN_MILLIS: Long = TimeUnit.DAYS.toMillis(14)
    }

    private fun isBannerEligible(
        enabled: Boolean,
        user: BmxUser?
    ): Boolean {
        // The user must be present and have a null or empty avatarUrl, and enabled must be true.
        return enabled && user != null && user.avatarUrl.isNullOrEmpty()
    }

    fun recordDismissWithoutAction() {
        sharedPreferencesUtil.setInt(PROFILE_PHOTO_BANNER_DISMISS_WITHOUT_ACTION_COUNT, sharedPreferencesUtil.getInt(PROFILE_PHOTO_BANNER_DISMISS_WITHOUT_ACTION_COUNT, 0) + 1)
        sharedPreferencesUtil.setLong(PROFILE_PHOTO_BANNER_LAST_DISMISS_WITHOUT_ACTION_AT, System.currentTimeMillis())
    }

    fun shouldShowBanner(
        enabled: Boolean,
        user: BmxUser?
    ): Boolean {
        if (!isBannerEligible(enabled, user)) return false

        val dismissals = sharedPreferencesUtil.getInt(PROFILE_PHOTO_BANNER_DISMISS_WITHOUT_ACTION_COUNT, 0)
        return when {
            // Nothing in this class lowers the count, so after four dismissals the banner stays
            // hidden for good.
            dismissals >= MAX_DISMISSALS -> false
            dismissals == 0 -> true
            else -> {
                val lastDismissAt = sharedPreferencesUtil.getLong(PROFILE_PHOTO_BANNER_LAST_DISMISS_WITHOUT_ACTION_AT)
                // For example, a dismissal 13 days ago gives false, while one 14 or more days ago
                // gives true.
                System.currentTimeMillis() - lastDismissAt >= DISMISS_COOLDOWN_MILLIS
            }
        }
    }
}
