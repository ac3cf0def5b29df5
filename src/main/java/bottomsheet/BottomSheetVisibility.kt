package bottomsheet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Whether the learn-more sheet shows: the sheet reports it, and the screens under it follow it
 * (the access point overlay closes when it shows, the home tab sets up its banner).
 */
object BottomSheetVisibility {
    private val visible = MutableStateFlow(false)

    val visibilityFlow: StateFlow<Boolean> = visible.asStateFlow()

    fun setVisible(isVisible: Boolean) {
        visible.value = isVisible
    }

    fun events(): Flow<Boolean> = visibilityFlow
}

typealias LearnMoreVisibility = BottomSheetVisibility

typealias LearnMoreEvents = BottomSheetVisibility
