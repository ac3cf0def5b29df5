/*
 * Checks PhotoBannerPolicy, which decides from an eligibility flag, the user and stored dismissal
 * data whether to show the profile photo banner. The policy and the test share one
 * SharedPreferencesUtil, so the test can rewrite the last-dismiss timestamp directly to simulate
 * elapsed time. Users differ only in the avatar URL, and both null and an empty string count as
 * having no photo.
 */
package profilebanner

import android.app.Application
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.model.domain.user.UserMfaConfig
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.elnorel.elnorel.utils.SharedPreferencesUtil.Key.PROFILE_PHOTO_BANNER_LAST_DISMISS_WITHOUT_ACTION_AT
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoBannerPolicyTest {

    private val preferences = SharedPreferencesUtil(RuntimeEnvironment.getApplication())
    private val policy = PhotoBannerPolicy(preferences)

    /**
     * Only the avatar URL varies; every other BmxUser field is fixed filler.
     */
    private fun user(avatarUrl: String?) = BmxUser(
        "1", "Ada", "Lovelace", "ada@example.com", null, avatarUrl, null,
        TenantCallPreferenceEnum.PHONE_CALL, UserMfaConfig(false, false, emptyList()), null
    )

    @Test
    fun aUserWithoutPhotoSeesTheBannerUntilDismissedThenAgainAfterTwoWeeks() {
        assertTrue(policy.shouldShowBanner(true, user(null)))
        policy.recordDismissWithoutAction()
        assertFalse(policy.shouldShowBanner(true, user(null)))
        // Backdating the last dismissal by exactly fourteen days brings the banner back, and the
        // empty URL in the next check is treated like a missing photo.
        preferences.setLong(PROFILE_PHOTO_BANNER_LAST_DISMISS_WITHOUT_ACTION_AT,
            System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14))
        assertTrue(policy.shouldShowBanner(true, user("")))
    }

    @Test
    fun theBannerStaysHiddenAfterFourDismissalsOrWhenIneligible() {
        assertFalse(policy.shouldShowBanner(false, user(null)))
        assertFalse(policy.shouldShowBanner(true, null))
        assertFalse(policy.shouldShowBanner(true, user("https://example.com/a.png")))
        // After four dismissals the timestamp is reset to zero, far in the past, yet the banner
        // stays hidden, so the test expects a cap on dismissals that elapsed time does not lift.
        repeat(4) { policy.recordDismissWithoutAction() }
        preferences.setLong(PROFILE_PHOTO_BANNER_LAST_DISMISS_WITHOUT_ACTION_AT, 0L)
        assertFalse(policy.shouldShowBanner(true, user(null)))
    }
}
