/*
 * Filters call-status events to the model's current call guid, then decides whether the
 * incoming-call screen should close. Closing means sending Dismiss on the model's event channel.
 * Whether a status leads to Dismiss can depend on the accepted flags in the UI state, the video
 * confirmation flag and the room's remote participant count.
 */
package com.elnorel.elnorel.feature.incoming_call

import com.elnorel.elnorel.model.dto.CallDetails
import com.elnorel.elnorel.model.dto.CallStatus
import logging3.AppLogger

// Reacts to a status change of the current call; other calls' updates are ignored.
internal suspend fun handleCallStatusChangedEvent(
    details: CallDetails,
    model: IncomingCallViewModel
) {
    val status = details.status
    val eventGuid = details.guid
    AppLogger.callLogger.logInfo("IncomingCallViewModel", "NewCallStatus $status guid: $eventGuid")
    // Events for any other guid are logged and dropped, so they never dismiss this screen.
    if (eventGuid != model.callGuid) {
        AppLogger.callLogger.logInfo("IncomingCallViewModel", "Ignore, wrong guid")
        return
    }
    when (status) {
        CallStatus.OPEN_DOOR -> {
            // A door opening dismisses only when the call isn't fully live: not accepted, video
            // not confirmed, or no room or an empty room. For example, an accepted, confirmed call
            // with 1 remote participant stays open.
            if (!model.uiState.value.isCallAccepted || !model.videoCallConfirmed ||
                (model.room?.remoteParticipants?.size ?: 0) == 0
            ) {
                model.eventChannel.send(element = AccountUserState.Dismiss)
                val userResponded = model.uiState.value.isCallAccepted
                val videoConfirmed = model.videoCallConfirmed
                val participants = model.room?.remoteParticipants?.size ?: 0
                AppLogger.callLogger.logDebug(
                    "IncomingCallViewModel",
                    "door opened on the panel, userAcceptedCall $userResponded, videoCallConfirmed $videoConfirmed, room size $participants "
                )
            }
        }

        // These three statuses dismiss regardless of any call state.
        CallStatus.REJECTED,
        CallStatus.CANCELED,
        CallStatus.TIMEOUT_ONLINE_SIGNAL -> model.eventChannel.send(element = AccountUserState.Dismiss)

        CallStatus.CONNECTING_SIP -> {
            val callWasAccepted = model.uiState.value.callWasAccepted
            // A SIP connect while this device hasn't accepted is treated as an accept elsewhere.
            // The flag is set before Dismiss is sent.
            if (!callWasAccepted) {
                AppLogger.callLogger
                    .logDebug("IncomingCallViewModel", "Call accepted on another device")
                model.isCallAcceptedElsewhere = true
                model.eventChannel.send(element = AccountUserState.Dismiss)
            }
        }

        else -> Unit
    }
}
