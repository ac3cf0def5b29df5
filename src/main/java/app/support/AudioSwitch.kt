/*
 * Switches device audio between call and normal use through AudioManager. setInCallMode enters
 * communication mode, drops any focus held and requests transient focus. endCall releases that
 * focus and restores normal mode with the speaker off, but only when phone-state permission is
 * held and telephony reports no call. focusGranted records whether this instance holds focus.
 */
package app.support

import android.content.Context
import android.media.AudioManager
import android.telephony.TelephonyManager
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.utils.PermissionChecker

class AudioSwitch(context: Context) {

    private var focusGranted: Boolean = false
    private val audioManager: AudioManager
    
    private fun requestFocus(focusType: Int) {
        if (!focusGranted) {
            // The argument passed as focusType goes in the stream-type position, with transient
            // gain as the duration hint and no focus listener.
            val result = audioManager.requestAudioFocus(null, focusType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            Logger2.debug("AudioSwitch", "Audio focus requested: ${if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "Granted" else "Denied"}")
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusGranted = true
            }
        }
    }

    private fun disableSpeaker() {
        audioManager.isSpeakerphoneOn = false
    }

    fun setInCallMode() {
        Logger2.debug("AudioSwitch", "Set in call mode")
        setCommunicationMode()
        // Abandoning and clearing the flag first makes requestFocus actually request again even if
        // focus was already held.
        audioManager.abandonAudioFocus(null)
        focusGranted = false
        requestFocus(AudioManager.STREAM_VOICE_CALL)
    }

    fun endCall() {
        if (focusGranted) {
            val result = audioManager.abandonAudioFocus(null)
            // The log compares the abandon result with the request-granted constant.
            Logger2.debug("AudioSwitch", "Audio focus released a bit later: ${if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "Granted" else "Denied"}")
            focusGranted = false
        }
        
        val application: ElnoRelApplication? = ElnoRelApplication.getInstance()
        if (application != null) {
            val telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // If permission is missing or a telephony call is active, the mode is left in
            // communication and the speaker is not touched.
            if (PermissionChecker().hasReadPhoneState(application) && telephonyManager.callState == TelephonyManager.CALL_STATE_IDLE) {
                audioManager.mode = AudioManager.MODE_NORMAL
                disableSpeaker()
            }
        }
    }

    fun setSpeakerphone(on: Boolean) {
        audioManager.isSpeakerphoneOn = on
    }

    fun setCommunicationMode() {
        when (audioManager.mode) {
            // Avoids re-setting the mode when it is already MODE_IN_COMMUNICATION.
            AudioManager.MODE_IN_COMMUNICATION -> Logger2.warn("AudioSwitch", "Already in MODE_IN_COMMUNICATION, skipping...")
            else -> {
                Logger2.debug("AudioSwitch", "Mode: MODE_IN_COMMUNICATION")
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            }
        }
    }

    init {
        this.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
}
