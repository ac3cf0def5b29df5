package onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One page of an onboarding pager: its picture, title and body text (which may hold HTML). */
data class OnboardingPage(
    @DrawableRes val imageRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val textRes: Int,
)
