package app.doors.release

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

/** How a door release method shows: its label and the colour that marks it. */
data class DoorReleaseDisplayStyle(
    @StringRes val label: Int,
    @ColorRes val code: Int
)
