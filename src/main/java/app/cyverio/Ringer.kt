/*
 * Plays the incoming-call ring and vibration, and stops them again. startRinging puts audio into
 * ringtone mode on the speaker. It vibrates according to the ringer mode, takes transient audio
 * focus, and prepares a looping MediaPlayer from the call channel's sound or the default ringtone.
 * Playback begins only in the prepared callback, and only if the ringing flag is still set.
 * stopRinging releases the player, cancels vibration, restores normal mode, abandons focus and
 * resets the flags. Until then, repeated startRinging calls return at once.
 */
package app.cyverio

import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import com.elnorel.elnorel.ElnoRelApplication
import java.io.IOException
import logging3.AppLogger
import notification.settings.NotificationHelper

class Ringer(context: Context) {

    private val tag: String = "RingtoneManager"
    private val audioManager: AudioManager
    /**
     * Set at the end of startRinging, even when setup throws, and cleared only by stopRinging. It
     * blocks double starts and gates the prepared callback.
     */
    private var ringing: Boolean = false
    private var player: MediaPlayer? = null
    private val vibrator: Vibrator
    private var audioFocusGranted: Boolean = false
    /**
     * Kept so that stopRinging abandons exactly the request that was made.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    private val notificationManager: NotificationManager?

    init {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // From API 31 the vibrator comes from VibratorManager; older releases use VIBRATOR_SERVICE
        // directly.
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager: VibratorManager =
                context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        // Safe cast, so this may be null; getCallSoundUri then yields null and the default
        // ringtone is used.
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }

    /**
     * Shared by the focus request and the player, so both are treated as a ringtone on the ring
     * stream.
     */
    private fun buildAudioAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setLegacyStreamType(AudioManager.STREAM_RING)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .build()
    }

    private fun getCallSoundUri(): Uri? {
        // Null when the manager is missing, the "com.elnorel.CALL" channel does not exist, or the
        // channel has no sound.
        return notificationManager?.getNotificationChannel("com.elnorel.CALL")?.sound
    }

    /**
     * Once a request is granted, later calls skip asking again until stopRinging gives the focus
     * back.
     */
    private fun requestAudioFocus() {
        if (!audioFocusGranted) {
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(buildAudioAttributes())
                .build()
            audioFocusRequest = request
            val res = audioManager.requestAudioFocus(request)

            AppLogger.callLogger.logDebug("Audio focus requested: ${if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "Granted" else "Denied"}")

            // A denial leaves the flag false, so the next startRinging asks again. The request is
            // still stored, so stopRinging abandons it either way.
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true
            }
        }
    }

    private fun enableSpeakerphone() {
        @Suppress("DEPRECATION")
        audioManager.isSpeakerphoneOn = true
    }

    fun startRinging() {
        if (ringing) {
            return
        }

        // Returning here happens before ringing is set, so a later call can try again.
        val context = ElnoRelApplication.getInstance().applicationContext ?: return
        AppLogger.callLogger.logInfo(tag, "startRinging")

        enableSpeakerphone()
        audioManager.mode = AudioManager.MODE_RINGTONE

        try {
            // && binds tighter than ||. Vibrate mode always vibrates, normal mode vibrates only
            // when the setting reads 1 (missing counts as 0), and silent mode never does.
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE || audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL && Settings.System.getInt(
                    context.contentResolver,
                    Settings.System.VIBRATE_WHEN_RINGING, 0
                ) == 1
            ) {
                AppLogger.callLogger.logDebug(tag, "vibrating...")
                // Repeat index 1 replays the pattern from its second entry until vibrator.cancel
                // in stopRinging.
                vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        NotificationHelper.getVibrationPattern(),
                        1
                    )
                )
            }

            // A leftover player is kept as it is and only a warning is logged.
            if (player == null) {
                requestAudioFocus()

                player = MediaPlayer().apply {
                    setAudioAttributes(buildAudioAttributes())
                }

                try {
                    var uri = getCallSoundUri()
                    if (uri == null) {
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    }
                    if (uri != null) {
                        player?.setDataSource(context, uri)
                        AppLogger.callLogger.logInfo(tag, "use default")
                    }
                } catch (e: IOException) {
                    AppLogger.callLogger.logErrorMessage(
                        tag,
                        "Cannot set ringtone",
                        e
                    )
                }

                player?.isLooping = true
                // Returns at once; the listener set next starts playback once preparation
                // finishes.
                player?.prepareAsync()
                player?.setOnPreparedListener { startIfRinging(this, it) }
            } else {
                AppLogger.callLogger.logWarningMessage(tag, "already ringing")
            }
        } catch (e: Exception) {
            AppLogger.callLogger.logErrorMessage(
                tag,
                "cannot handle incoming call",
                e
            )
        }

        ringing = true
    }

    fun stopRinging() {
        AppLogger.callLogger.logInfo(tag, "stopRinging")

        // The player is nulled after release, so the next startRinging builds a fresh one.
        player?.run {
            stop()
            release()
            player = null
        }

        vibrator.cancel()

        audioManager.run {
            mode = AudioManager.MODE_NORMAL
            audioFocusRequest?.let { abandonAudioFocusRequest(it) }
        }
        audioFocusRequest = null
        // Cleared so that the next requestAudioFocus asks the system again.
        audioFocusGranted = false

        ringing = false
    }

    private companion object {
        /**
         * If stopRinging ran before preparation finished, ringing is false and playback never
         * starts.
         */
        private fun startIfRinging(ringer: Ringer, player: MediaPlayer) {
            if (ringer.ringing) {
                player.start()
            }
        }
    }
}
