/*
 * Maps the headset int to audio routing: 0 means unplugged, 1 means plugged, and any other value
 * is only logged as an error.
 */
package com.elnorel.elnorel.feature.incoming_call

import logging3.AppLogger

internal fun IncomingCallViewModel.onHeadphoneListenerReceived(intValue: Int) {
    when (intValue) {
        0 -> {
            isHeadsetPlugged = false
            AppLogger.callLogger.logInfo("IncomingCallViewModel", "Headset is unplugged")
            // On unplug, the speaker is switched on only when the audio route isn't locked and the
            // speaker is currently off.
            val speakerSetManually = isAudioRouteLocked
            if (!speakerSetManually) {
                if (!mutableState.value.isSpeakerEnabled) {
                    setSpeakerEnabled(enabled = true)
                }
            }
        }

        1 -> {
            isHeadsetPlugged = true
            val acceptedCall = uiState.value.isCallAccepted
            AppLogger.callLogger
                .logInfo("IncomingCallViewModel", "Headset is plugged, acceptedCall: $acceptedCall")
            // Before acceptance the speaker is forced off unconditionally; after acceptance it is
            // turned off only if it is on.
            if (!acceptedCall) {
                setSpeakerEnabled(enabled = false)
            } else {
                if (mutableState.value.isSpeakerEnabled) {
                    setSpeakerEnabled(enabled = false)
                }
            }
        }

        else -> AppLogger.callLogger
            .logErrorMessage("IncomingCallViewModel", "Wrong headset state: $intValue")
    }
}
