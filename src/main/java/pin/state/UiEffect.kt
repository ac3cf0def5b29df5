package pin.state

import androidx.annotation.StringRes

/** One-off effects that the My PIN view model sends to its screen. */
sealed interface UiEffect {
    data class ShowMessage(@StringRes val messageRes: Int) : UiEffect
    data class ShowToast(val message: String) : UiEffect
}
