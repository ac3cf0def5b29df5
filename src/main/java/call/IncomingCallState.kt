/*
 * Holds the immutable screen state of an incoming call: caller details, call phase, media toggles
 * and the incoming and outgoing video. Derived getters read callSeconds and callState, so views
 * get a timer text and phase checks without storing extra fields.
 */
package call

import com.elnorel.elnorel.feature.incoming_call.CallState
import com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState
import com.elnorel.elnorel.model.dto.SourceType

data class IncomingCallState(
    val panelName: String = "",
    val visitorType: String = "",
    val sourceTypeText: String = "",
    val callerPreviewImg: String? = null,
    val callState: CallState = CallState.STARTED,
    val callWasAccepted: Boolean = false,
    val callSeconds: Int = 0,
    val isFullScreenMode: Boolean = false,
    val isLandscapeMode: Boolean = false,
    val isCameraEnabled: Boolean = false,
    val isSpeakerEnabled: Boolean = true,
    val isMicrophoneEnabled: Boolean = false,
    val incomingVideo: VideoState = VideoState(),
    val outgoingVideo: VideoState = VideoState(),
    val sourceType: SourceType = SourceType.PANEL,
    val swipeToOpenState: IncomingCallSwipeToOpenState = IncomingCallSwipeToOpenState.DISABLED
) {
    /**
     * Hours are dropped, so the text wraps each hour: 3725 seconds gives 3725 % 3600 = 125, 125 /
     * 60 = 2 and 3725 % 60 = 5, shown as "02:05".
     */
    val callDurationText: String get() = "%02d:%02d".format(
        callSeconds % 3600 / 60,
        callSeconds % 60
    )

    val isCallAccepted: Boolean get() = callState == CallState.ACCEPTED

    val isCallDeclined: Boolean get() = callState == CallState.DECLINED

    val isDoorOpened: Boolean get() = callState == CallState.OPENED_DOOR
}
