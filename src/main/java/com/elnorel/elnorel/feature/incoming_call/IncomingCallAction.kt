/*
 * Defines the closed set of actions for the incoming-call screen: call lifecycle events,
 * microphone, speaker, camera and layout toggles, swipe lock changes, and ringing start and stop.
 * Because the interface is sealed, a when over these actions can be exhaustive without an else
 * branch.
 */
package com.elnorel.elnorel.feature.incoming_call

import com.elnorel.elnorel.model.dto.CallDetails

sealed interface IncomingCallAction {
    data object OnClickEnabledTapToUnlock : IncomingCallAction
    data class OnCallStatusChanged(val callDetails: CallDetails) : IncomingCallAction
    /**
     * Bundles the call details with flags that tell whether the call was accepted from a
     * notification and whether to start full-screen.
     */
    data class OnInitCall(val callDetails: CallDetails, val callAcceptedFromNotification: Boolean, val isFullScreen: Boolean) : IncomingCallAction
    data class OnHeadphoneListenerReceived(val state: Int) : IncomingCallAction
    data class OnChangeMicrophoneState(val isMicrophoneEnabled: Boolean) : IncomingCallAction
    data class OnChangeSpeakerState(val isSpeakerEnabled: Boolean) : IncomingCallAction
    data class OnChangeCameraState(val isCameraEnabled: Boolean) : IncomingCallAction
    data class OnChangeFullScreenMode(val isFullScreenMode: Boolean) : IncomingCallAction
    data class OnChangeLandscapeMode(val isLandscapeMode: Boolean) : IncomingCallAction
    object OnCallAnswered : IncomingCallAction
    object OnCallRejected : IncomingCallAction
    object OnSwipeUnlocked : IncomingCallAction
    object OnSwipeLocked : IncomingCallAction
    object OnCallEnded : IncomingCallAction
    object OnCallDismissed : IncomingCallAction
    object OnStartRinging : IncomingCallAction
    object OnStopRinging : IncomingCallAction
}
