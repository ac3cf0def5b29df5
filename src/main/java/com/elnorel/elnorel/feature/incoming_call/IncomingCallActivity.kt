package com.elnorel.elnorel.feature.incoming_call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.IntentCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.call.ui.CallHeader
import app.call.ui.CallStatusWidget
import app.call.ui.FrontCameraWidget
import app.call.ui.IncomingVideoWidget
import app.call.ui.RoundedButton
import app.call.ui.UnlockButton
import app.theme.ButterflyThemeAccessor
import call.IncomingCallState
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.incoming_call.components.SwipeToUnlockWidget
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.legacy.NotificationManager
import com.elnorel.elnorel.model.dto.CallDetails
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppTheme

/**
 * The incoming call screen that the call notification opens with the call's details
 * ("call_details") and the notification's id ("notification_id"). Its intent action tells how it
 * was opened: "accept_call_…" answers at once, "open_fullscreen_…" is the full-screen intent of a
 * locked phone. [IncomingCallViewModel] runs the call; this screen shows it and sends the taps.
 */
class IncomingCallActivity : BaseActivity(null) {

    private val viewModel: IncomingCallViewModel by viewModel()

    /** The call's status as its pushes change it (the push resolver's broadcast): a call that ended closes the screen. */
    private val callStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            IntentCompat.getParcelableExtra(intent, "call_details", CallDetails::class.java)?.let {
                viewModel.onEvent(IncomingCallAction.OnCallStatusChanged(it))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val details = IntentCompat.getParcelableExtra(intent, "call_details", CallDetails::class.java) ?: run {
            finish()
            return
        }
        // The screen now stands for the call, so its notification goes.
        NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notification_id", 0))
        NotificationManager.cancelAlarms(this, details.guid)
        LocalBroadcastManager.getInstance(this).registerReceiver(callStatusReceiver, IntentFilter("action_call_status_changed"))
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect(::onEffect)
            }
        }
        if (savedInstanceState == null) {
            val action = intent.action.orEmpty()
            viewModel.onEvent(
                IncomingCallAction.OnInitCall(
                    details,
                    callAcceptedFromNotification = action.startsWith("accept_call_"),
                    isFullScreen = action.startsWith("open_fullscreen_"),
                )
            )
        }
        setContent {
            // The screen is dark (black, the video fading into it) in either mode: it takes the theme's night colours.
            AppTheme(darkTheme = true) {
                val state by viewModel.stateFlow.collectAsStateWithLifecycle()
                IncomingCallScreen(state, viewModel::onEvent)
            }
        }
    }

    private fun onEffect(effect: IncomingCallEffect) {
        when (effect) {
            IncomingCallEffect.CallInitialized -> viewModel.onEvent(IncomingCallAction.OnStartRinging)
            IncomingCallEffect.CallAccepted -> Unit
            is IncomingCallEffect.ShowPreviewMessage -> Toast.makeText(this, effect.message, Toast.LENGTH_SHORT).show()
            is IncomingCallEffect.ShowInCallMessage -> Toast.makeText(this, effect.message, Toast.LENGTH_SHORT).show()
            IncomingCallEffect.CloseScreen -> finish()
        }
    }

    override fun onDestroy() {
        // Leaving the screen ends the call's room and audio; a rotation keeps them.
        if (isFinishing) viewModel.onEvent(IncomingCallAction.OnCallEnded)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callStatusReceiver)
        super.onDestroy()
    }
}

/**
 * The caller, the call's status, their video (and, once the call is taken, this phone's camera),
 * the door control and the call's buttons (the call widgets of app.call.ui): answer or decline before the
 * call is taken, then microphone, speaker, camera and hang-up.
 */
@Composable
fun IncomingCallScreen(state: IncomingCallState, onEvent: (IncomingCallAction) -> Unit) {
    val spacing = ButterflyThemeAccessor.dimens.spacing
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(spacing.medium),
        verticalArrangement = Arrangement.spacedBy(spacing.medium),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CallHeader(text = state.panelName)
        CallStatusWidget(state = state, showDuration = state.isCallAccepted)
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4f).weight(1f, fill = false)) {
            IncomingVideoWidget(
                videoState = state.incomingVideo,
                modifier = Modifier.fillMaxSize(),
                unavailableText = stringResource(R.string.incoming_call_incoming_video_is_unavailable),
            )
            if (state.isCallAccepted) {
                FrontCameraWidget(
                    videoState = state.outgoingVideo,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(spacing.medium),
                    showVideo = state.isCameraEnabled,
                )
            }
        }
        DoorButton(state.swipeToOpenState, onEvent)
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.medium)) {
            val decline = stringResource(R.string.incoming_call_decline)
            if (state.isCallAccepted) {
                RoundedButton(R.drawable.bt_mic_mute_disabled, toggledDrawable = R.drawable.bt_mic_mute_enabled, selected = state.isMicrophoneEnabled) {
                    onEvent(IncomingCallAction.OnChangeMicrophoneState(!state.isMicrophoneEnabled))
                }
                RoundedButton(R.drawable.bt_speaker_enabled, toggledDrawable = R.drawable.btn_speaker_disabled, selected = state.isSpeakerEnabled) {
                    onEvent(IncomingCallAction.OnChangeSpeakerState(!state.isSpeakerEnabled))
                }
                RoundedButton(R.drawable.bt_camera_enabled, toggledDrawable = R.drawable.bt_camera_disabled, selected = state.isCameraEnabled) {
                    onEvent(IncomingCallAction.OnChangeCameraState(!state.isCameraEnabled))
                }
                RoundedButton(R.drawable.bt_decline_call, label = decline) { onEvent(IncomingCallAction.OnCallRejected) }
            } else {
                RoundedButton(R.drawable.bt_decline_call, label = decline) { onEvent(IncomingCallAction.OnCallRejected) }
                RoundedButton(R.drawable.bt_accept_call, label = stringResource(R.string.incoming_call_accept)) {
                    onEvent(IncomingCallAction.OnCallAnswered)
                }
            }
        }
    }
}

/**
 * Opens the door with a swipe while the view model allows it; asks for the location permission that the
 * building's geofence needs; in the other states (loading, outside the geofence...) it stays hidden.
 */
@Composable
private fun DoorButton(swipeState: IncomingCallSwipeToOpenState, onEvent: (IncomingCallAction) -> Unit) {
    when (swipeState) {
        IncomingCallSwipeToOpenState.ENABLED ->
            SwipeToUnlockWidget(onUnlocked = { onEvent(IncomingCallAction.OnSwipeUnlocked) })
        IncomingCallSwipeToOpenState.LOCATION_PERMISSION_REQUIRED ->
            UnlockButton(text = stringResource(R.string.incoming_call_tap_to_approve)) { onEvent(IncomingCallAction.OnClickEnabledTapToUnlock) }
        else -> Unit
    }
}
