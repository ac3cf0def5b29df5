package priberio

import androidx.annotation.StringRes

/**
 * The title and message of the vehicle editor's error dialog, as string resources.
 */
data class ErrorDialogContent(
    @StringRes val title: Int,
    @StringRes val message: Int,
)
