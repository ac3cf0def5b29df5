package com.elnorel.elnorel.feature.incoming_call

import androidx.annotation.StringRes

/**
 * One-off effects of [IncomingCallViewModel.effects] for the incoming call screen: the call was
 * set up or accepted, a message to show over the preview or the call, or the screen closes.
 */
sealed interface IncomingCallEffect {
    data object CallInitialized : IncomingCallEffect
    data object CallAccepted : IncomingCallEffect
    data class ShowPreviewMessage(@StringRes val message: Int) : IncomingCallEffect
    data class ShowInCallMessage(@StringRes val message: Int) : IncomingCallEffect
    data object CloseScreen : IncomingCallEffect
}
