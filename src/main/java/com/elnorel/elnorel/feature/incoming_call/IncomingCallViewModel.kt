/*
 * Runs one incoming call screen: it rings while the remote audio is muted for preview, joins a
 * video room when the call is accepted, and sends panel commands for accept, open door and close.
 * The screen calls onEvent with IncomingCallAction values, starting with OnInitCall. onEvent
 * routes each action to a private handler, and most handlers launch in viewModelScope. Results
 * reach the UI in two ways: lasting values go through the IncomingCallState in stateFlow, and
 * one-off effects such as CloseScreen go through the effects channel. The swipe-to-open state is
 * gated by the matched tenant's geofence, location services and location permission. onCleared
 * sends a final close to the panel when needed, logs a CALL analytics summary and removes the
 * geofence.
 */
package com.elnorel.elnorel.feature.incoming_call

import android.accounts.NetworkErrorException
import android.location.Location
import android.media.AudioManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.notification.BmxFirebaseMessagingService
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.call.CallManager
import com.elnorel.elnorel.feature.legacy.call.PanelCommunicationManager
import com.elnorel.elnorel.feature.legacy.call.PanelDeviceManager
import com.elnorel.elnorel.model.domain.BmxBuilding
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.Geofence
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.dto.Call
import com.elnorel.elnorel.model.dto.CallDetails
import com.elnorel.elnorel.model.dto.CallStatus
import com.elnorel.elnorel.utils.tickerFlow
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.Room
import com.twilio.video.TwilioException
import analytics.events.DistanceConverter.feetToMeters
import analytics.events.AnalyticsBundles.toFirebaseBundle as toAnalyticsParams
import app.support.AudioSwitch
import app.support.GeofenceManager
import app.support.PermissionsManager
import app.support.ResourceStrings
import permissions.PermissionSets
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.cyverio.Ringer
import app.logging2.DispatcherProvider
import logging2.CallMediaState
import logging3.AppLogger
import app.bluetooth.BluetoothStateProvider
import call.IncomingCallState
import account.terms.CallService
import app.room.CallNotifier
import app.room.createParticipantListener
import java.util.Locale

class IncomingCallViewModel(
    private val audioSwitch: AudioSwitch,
    private val twilioRoomManager: CallNotifier,
    private val ringtoneManager: app.cyverio.Ringer,
    private val deviceManagerFactory: CallManager.CallManagerProvider,
    private val deviceManager: CallManager,
    private val accountPreferencesWrapper: BluetoothStateProvider,
    private val deviceManagerRepository: logging2.CallMediaState,
    private val dispatcherProvider: app.logging2.DispatcherProvider,
    private val audioManager: android.media.AudioManager,
    private val resourceProvider: app.support.ResourceStrings,
    private val permissionsManager: app.support.PermissionsManager,
    private val graphQLRepository: account.terms.CallService,
    private val geofenceBuilder: app.support.GeofenceManager,
    private val analyticsRepository: com.elnorel.elnorel.data.repository.AnalyticsRepository
) : androidx.lifecycle.ViewModel() {
    /**
     * Filled by loadTenants from the cache or the network. unlockWithLocation uses it when the
     * location permission is granted later; while it is null, a granted permission does nothing.
     */
    var tenant: com.elnorel.elnorel.model.domain.BmxTenant? = null
    /**
     * Set from the call details in initializeCall. It is tried before callDetails.guid when
     * joining the room, and it is sent as sourceGuid in panel result listeners.
     */
    var guid: String? = null
    /**
     * Stored before the status check, so a call that is closed straight away still has its details
     * here. findTenant reads tenantId from it, and getCallResultListener reads sourceId.
     */
    var callDetails: CallDetails? = null

    /**
     * The local tracks come from twilioRoomManager.connect. They stay null until the call is
     * accepted, so enableMic and enableCamera before then only change state. audioSwitchCleanup
     * releases them.
     */
    private var localAudioTrack: LocalAudioTrack? = null
    private var localVideoTrack: LocalVideoTrack? = null
    /**
     * Assigned only after join returns. Until then, isRoomConnected treats the null room as
     * connected, and muteRemoteAudio does nothing.
     */
    private var room: Room? = null

    /**
     * Set before the room connection starts, so a second accept cannot start a second connection
     * before isCallAccepted is seen.
     */
    private var isAcceptingCall = false
    private var isConnectedToRoom = false
    /**
     * Set by onDisconnected. Once it is true, sendCloseToPanel sends nothing.
     */
    private var isDisconnected = false
    /**
     * Set when a status change shows the call is no longer active. This stops onCleared2 from
     * sending another close.
     */
    private var isCallFinished = false
    /**
     * Only checkSilentMode sets this, and only to true. After that, a headset-removed event cannot
     * turn the speaker on for this ViewModel.
     */
    private var isSilentMode = false
    private var previewSeconds = 0
    private var ringingTimeoutJob: Job? = null
    private var isHeadsetConnected = false
    private var hasRemoteVideo = false

    /**
     * Guards sendCallAccepted so call_accepted reaches the panel at most once, even if the room
     * connects again after a reconnect.
     */
    @Volatile
    private var isCallAcceptedSent = false

    private val state: MutableStateFlow<IncomingCallState> = MutableStateFlow(
        IncomingCallState()
    )
    val stateFlow: StateFlow<IncomingCallState> = state
    /**
     * Capacity 0 makes a rendezvous channel. Each send suspends until the UI collects that effect,
     * so the code after a send in the same coroutine waits for the screen. Each effect goes to a
     * single collector.
     */
    private val callRepository: Channel<IncomingCallEffect> = Channel(0)
    val effects: Flow<IncomingCallEffect> = callRepository.receiveAsFlow()

    /**
     * Shared by every remote participant in the room. A new video track is pushed into state. When
     * a participant is ready and the call is not yet accepted, its audio is muted again.
     */
    private val remoteParticipantListener: RemoteParticipant.Listener = createParticipantListener(
        { track -> onRemoteVideoTrack(track) },
        { onRemoteParticipantReady() }
    )

    /**
     * Every callback logs. The ones that end the call hand the UI effect to viewModelScope because
     * channel send is a suspending call.
     */
    private val roomListener = (object : Room.Listener {
        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            AppLogger.getInstance().logError(
                "IncomingCallViewModel", "onConnectFailure " + room.name + " " + twilioException.code + " " + twilioException.explanation
            )
            // A failed connection closes the screen. No panel command is sent here.
            viewModelScope.launch { onConnectFailureCoroutine() }
        }

        override fun onConnected(room: Room) {
            onRoomConnected(room)
            // Participants already in the room when it connects never fire onParticipantConnected,
            // so they get the listener here.
            room.remoteParticipants.forEach { it.setListener(remoteParticipantListener) }
            // The null-safe check only closes the screen when the stored room already reports
            // DISCONNECTED. When room is still null, isRoomConnected returns true and nothing is
            // sent.
            if (!isRoomConnected()) {
                viewModelScope.launch { onRoomConnectedCoroutine() }
            }
        }

        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            // A clean disconnect has no exception, so code and explanation are both logged as
            // null.
            val code = if (twilioException == null) null else twilioException.code
            val explanation = twilioException?.explanation
            AppLogger.getInstance().logInfo(
                "IncomingCallViewModel", "onDisconnected $code $explanation"
            )
            // Set before the coroutine launches, so a later sendCloseToPanel (for example from
            // onCleared2) skips the call_ended command.
            isDisconnected = true
            audioSwitch.endCall()
            viewModelScope.launch { onDisconnectedCoroutine() }
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            AppLogger.getInstance().logVerbose(
                "IncomingCallViewModel", "onParticipantConnected " + remoteParticipant.identity
            )
            // Late joiners get the same listener. While the call is still in preview, their audio
            // is muted at once.
            remoteParticipant.setListener(remoteParticipantListener)
            if (!stateFlow.value.isCallAccepted) {
                muteRemoteAudio(true)
            }
        }

        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            AppLogger.getInstance().logVerbose(
                "IncomingCallViewModel", "onParticipantDisconnected " + remoteParticipant.identity
            )
            // Any participant leaving ends the whole room. That in turn triggers onDisconnected
            // and closes the screen.
            room.disconnect()
        }

        override fun onReconnected(room: Room) {
            AppLogger.getInstance().logInfo(
                "IncomingCallViewModel", "onReconnected " + room.name
            )
            // Muting is applied again after a reconnect, so a call that is still in preview does
            // not start playing remote audio.
            if (!stateFlow.value.isCallAccepted) {
                muteRemoteAudio(true)
            }
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            AppLogger.getInstance().logInfo(
                "IncomingCallViewModel",
                "onReconnecting " + room.name + " " + twilioException.code + " " + twilioException.explanation
            )
        }

        override fun onRecordingStarted(room: Room) {
            AppLogger.getInstance().logInfo(
                "IncomingCallViewModel",
                "onRecordingStarted"
            )
        }

        override fun onRecordingStopped(room: Room) {
            AppLogger.getInstance().logInfo(
                "IncomingCallViewModel",
                "onRecordingStopped"
            )
        }
    })

    /**
     * Returns true for a null room, because null is not equal to DISCONNECTED. Only a stored room
     * in DISCONNECTED state gives false.
     */
    private fun isRoomConnected(): Boolean {
        return room?.state != Room.State.DISCONNECTED
    }

    private fun onRemoteParticipantReady() {
        if (!stateFlow.value.isCallAccepted) {
            muteRemoteAudio(true)
        }
    }

    private fun onRemoteVideoTrack(remoteVideoTrack: RemoteVideoTrack) {
        viewModelScope.launch { onRemoteVideoTrackCoroutine(remoteVideoTrack) }
    }

    /**
     * Runs on the main scope despite its name. It marks that remote video arrived and puts the
     * track into incomingVideo with its second copy argument set to false.
     */
    private fun onRemoteVideoTrackCoroutine(remoteVideoTrack: RemoteVideoTrack) {
        hasRemoteVideo = true
        state.update { it.copy(incomingVideo = it.incomingVideo.copy(remoteVideoTrack, false)) }
    }

    private suspend fun onConnectFailureCoroutine() {
        callRepository.send(IncomingCallEffect.CloseScreen)
    }

    private suspend fun onRoomConnectedCoroutine() {
        callRepository.send(IncomingCallEffect.CloseScreen)
    }

    private suspend fun onDisconnectedCoroutine() {
        callRepository.send(IncomingCallEffect.CloseScreen)
    }

    /**
     * Runs from the room listener. audioSwitch switches to in-call mode for both accepted and
     * preview connections.
     */
    private fun onRoomConnected(room: Room) {
        AppLogger.getInstance().logInfo("IncomingCallViewModel", "onConnected " + room.name)
        isConnectedToRoom = true
        audioSwitch.setInCallMode()
        // Mic and speaker may have been toggled before the room existed, so their state values are
        // applied again now that the tracks and audio route are live. Only after that is the panel
        // told the call was accepted.
        if (stateFlow.value.isCallAccepted) {
            enableMic(state.value.isMicrophoneEnabled)
            enableSpeaker(state.value.isSpeakerEnabled)
            sendCallAccepted()
            return
        }
        // In preview the remote audio stays silent. The speaker state is applied again only when
        // isBluetoothEnabled returns true.
        muteRemoteAudio(true)
        if (accountPreferencesWrapper.isBluetoothEnabled()) {
            enableSpeaker(state.value.isSpeakerEnabled)
        }
    }

    private fun sendCallAccepted() {
        if (isCallAcceptedSent) {
            AppLogger.getInstance().logVerbose(
                "IncomingCallViewModel/send_call_accepted:", "Ignore. The message has been already sent"
            )
            return
        }
        isCallAcceptedSent = true
        // Runs deviceManagerRepository.run on the IO dispatcher before the accept command is sent.
        // The command does not wait for it to finish.
        reportDeviceIsActive()
        deviceManager.sendMobileCommand(null, PanelCommunicationManager.MobileCommand.call_accepted, getCallResultListener())
    }

    /**
     * Sends call_ended only when the room has not disconnected, and either no room connection
     * exists or the call was never accepted. For example, closing a preview sends the command,
     * while an accepted and connected call does not. endedByUser is copied into ignoreBackground
     * when the listener supports PanelExtras.
     */
    private fun sendCloseToPanel(endedByUser: Boolean = false) {
        if (!isDisconnected && (!isConnectedToRoom || !stateFlow.value.isCallAccepted)) {
            val listener = getCallResultListener()
            (listener as? PanelDeviceManager.PanelExtras)?.ignoreBackground = endedByUser
            AppLogger.getInstance().logVerbose("IncomingCallViewModel", "Send close to panel")
            deviceManager.sendMobileCommand(null, PanelCommunicationManager.MobileCommand.call_ended, listener)
        }
    }

    /**
     * A listener is built for each command, so the panel sees the camera, mic and source values as
     * they are when the command is sent. sourceId falls back to -1 while callDetails is null.
     */
    private fun getCallResultListener(): CallManager.CallResultListener? {
        val listener = deviceManagerFactory.resultListenerFor(deviceManager)
        if (listener is PanelDeviceManager.PanelExtras) {
            listener.isActive = state.value.isCameraEnabled
            listener.isMuted = !state.value.isMicrophoneEnabled
            listener.sourceId = callDetails?.sourceId ?: -1
            listener.sourceGuid = guid
        }
        return listener
    }

    /**
     * Only NetworkErrorException is caught and logged. Any other exception from run is not handled
     * here.
     */
    private fun reportDeviceIsActive() {
        viewModelScope.launch(dispatcherProvider.io()) {
            try {
                deviceManagerRepository.run()
            } catch (e: NetworkErrorException) {
                AppLogger.getInstance().logError(
                    "IncomingCallViewModel",
                    e.message.toString()
                )
            }
        }
    }

    private fun requestLocationPermission() {
        permissionsManager.requestPermissions(PermissionSets.INSTANCE.locationPermissions as Set<String>) { granted ->
            onLocationPermissionResult(granted)
        }
    }

    /**
     * A grant re-runs the full geofence check with the loaded tenant. A refusal moves the swipe
     * control to LOCATION_PERMISSION_DECLINED.
     */
    private fun onLocationPermissionResult(granted: Boolean) {
        if (granted) {
            tenant?.let { unlockWithLocation(it) }
        } else {
            markSwipe(IncomingCallSwipeToOpenState.LOCATION_PERMISSION_DECLINED)
        }
    }

    private fun markSwipe(state2: com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState) {
        state.update { it.copy(swipeToOpenState = state2) }
    }

    /**
     * Picks the swipe-to-open state. If the geofence is off or the building has no geofence, the
     * swipe is ENABLED. Otherwise it checks location services, then permission, then the geofence
     * result. The radius defaults to 0 and the unit defaults to FEET when there is no geofence.
     */
    private fun unlockWithLocation(tenant: com.elnorel.elnorel.model.domain.BmxTenant) {
        val geofenceEnabled = tenant.geofenceEnabled
        val building: com.elnorel.elnorel.model.domain.BmxBuilding? = tenant.building
        var radius = 0
        val geofence: com.elnorel.elnorel.model.domain.Geofence? = building?.geofence
        if (geofence != null) {
            radius = geofence.radius
        }
        val unit: com.elnorel.elnorel.model.domain.Geofence.RadiusUnit =
            building?.geofence?.radiusUnit ?: Geofence.RadiusUnit.FEET
        val location: Location? = building?.geofence?.let { g ->
            Location("").apply {
                latitude = g.latitude
                longitude = g.longitude
            }
        }
        // The checks run in order. Services being off wins over a missing permission, and
        // FETCHING_LOCATION is shown until onGeofenceResult replaces it.
        if (geofenceEnabled && location != null) {
            if (!isLocationEnabled()) {
                markSwipe(com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.LOCATION_SERVICES_DISABLED)
                return
            } else if (!hasLocationPermission()) {
                markSwipe(com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.LOCATION_PERMISSION_REQUIRED)
                return
            } else {
                markSwipe(com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.FETCHING_LOCATION)
                val latitude = location.latitude
                val longitude = location.longitude
                // A METERS radius of 100 is passed as 100f. A FEET radius is converted first by
                // feetToMeters.
                val radiusInMeters: Float = when (unit) {
                    Geofence.RadiusUnit.FEET -> feetToMeters(radius)
                    Geofence.RadiusUnit.METERS -> radius.toFloat()
                }
                addGeofence(
                    latitude, longitude, radiusInMeters
                )
                return
            }
        }
        markSwipe(com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.ENABLED)
    }

    /**
     * The callback receives whether the device is inside the given circle.
     * geofenceBuilder.removeGeofence in onCleared2 undoes the registration.
     */
    private fun addGeofence(latitude: Double, longitude: Double, radius: Float) {
        geofenceBuilder.addGeofence(latitude, longitude, radius) { insideGeofence -> onGeofenceResult(insideGeofence) }
    }

    private fun onGeofenceResult(insideGeofence: Boolean): Unit {
        if (insideGeofence) {
            markSwipe(
                com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.ENABLED
            )
        } else {
            markSwipe(
                com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.OUTSIDE_GEOFENCE
            )
        }
    }

    /**
     * Does nothing when the door is already opened. The state change is made before the panel
     * command, and the analytics method is "accepted" or "preview" depending on isCallAccepted
     * when the event is logged.
     */
    private fun sendOpenDoorToPanel() {
        viewModelScope.launch {
            if (stateFlow.value.isDoorOpened) return@launch
            ringtoneManager.stopRinging()
            // The message is only shown the first time the state moves to OPENED_DOOR. An accepted
            // call uses the in-call message slot, and a preview uses the preview slot.
            if (stateFlow.value.callState != CallState.OPENED_DOOR) {
                val message = R.string.incoming_call_activity_door_was_opened
                if (stateFlow.value.isCallAccepted) {
                    callRepository.send(IncomingCallEffect.ShowInCallMessage(message))
                } else {
                    callRepository.send(IncomingCallEffect.ShowPreviewMessage(message))
                }
            }
            state.update { it.copy(callState = CallState.OPENED_DOOR) }
            reportDeviceIsActive()
            AppLogger.getInstance().logVerbose("IncomingCallViewModel", "Send open door to panel")
            deviceManager.sendMobileCommand(null, PanelCommunicationManager.MobileCommand.open_door, getCallResultListener())
            analyticsRepository.logEvent(
                EventId.OPEN_DOOR,
                toAnalyticsParams(
                    mapOf(ParamId.METHOD to if (stateFlow.value.isCallAccepted) "accepted" else "preview")
                )
            )
        }
    }

    /**
     * Returns early when neither guid nor callDetails.guid exists, or when there is no
     * providerToken. In that case isAcceptingCall stays true and no room is joined.
     */
    private fun startAcceptingVideoCall() {
        AppLogger.getInstance().logVerbose(
            "IncomingCallViewModel",
            "startAcceptingVideoCall()"
        )
        viewModelScope.launch {
            isAcceptingCall = true
            val callGuid = guid ?: callDetails?.guid ?: return@launch
            val providerToken = callDetails?.providerToken ?: return@launch
            // The mic and camera flags are read from state when connect is called, so toggles made
            // before this point decide the initial track state.
            val connection = twilioRoomManager.connect(
                callGuid,
                providerToken,
                state.value.isMicrophoneEnabled,
                state.value.isCameraEnabled
            )
            localVideoTrack = connection.videoTrack
            localAudioTrack = connection.audioTrack
            // The listener is attached while joining, so onConnected can arrive only after this
            // call. That callback then applies the accepted-call settings.
            room = twilioRoomManager.join(connection.connectOptions, roomListener)
            state.update { it.copy(outgoingVideo = it.outgoingVideo.copy(connection.videoTrack, false)) }
            startCallTimer()
            disableLoadingAfterDelay()
        }
    }

    /**
     * The ticker adds one to callSeconds every 1000 ms until viewModelScope is cancelled. Nothing
     * in the shown code stops it earlier.
     */
    private fun startCallTimer() {
        viewModelScope.launch {
            tickerFlow(1000L).collect {
                advanceCallTimer()
            }
        }
    }

    private fun advanceCallTimer() {
        state.update { it.copy(callSeconds = it.callSeconds + 1) }
    }

    private fun startRinging() {
        ringtoneManager.startRinging()
    }

    /**
     * Any earlier preview ticker is cancelled before a new one starts, so only one ticker adds to
     * previewSeconds at a time.
     */
    private fun startRingingTimeout() {
        ringingTimeoutJob?.cancel()
        ringingTimeoutJob = viewModelScope.launch {
            // previewSeconds restarts at 0 and counts whole seconds for the PREVIEW_DURATION
            // analytics parameter. It stops counting once the call is accepted.
            previewSeconds = 0
            tickerFlow(1000L).collect { onRingingTick() }
        }
    }

    private fun onRingingTick() {
        if (stateFlow.value.isCallAccepted) return
        previewSeconds += 1
    }

    private fun stopRinging() {
        ringtoneManager.stopRinging()
    }

    private fun startAudioSwitch() {
        audioSwitch.setCommunicationMode()
    }

    private fun activateAudioSwitch() {
        audioSwitch.setInCallMode()
    }

    // Turns the speaker off when the phone is not in normal ringer mode
    private fun checkSilentMode(): Boolean {
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            isSilentMode = true
            enableSpeaker(false)
            state.update { it.copy(isSpeakerEnabled = false) }
            return true
        }
        return false
    }

    /**
     * Does nothing if the call is already declined. The order matters: the state change and
     * call_ended go out before CloseScreen. Because the channel has no buffer, stopRinging and the
     * CALL_DECLINED event wait until the screen collects CloseScreen.
     */
    private fun declineCall(notify: Boolean) {
        viewModelScope.launch {
            if (stateFlow.value.isCallDeclined) return@launch
            AppLogger.getInstance().logInfo("IncomingCallViewModelonClick: ", "decline")
            state.update { it.copy(callState = CallState.DECLINED) }
            sendCloseToPanel()
            callRepository.send(IncomingCallEffect.CloseScreen)
            ringtoneManager.stopRinging()
            if (notify) {
                analyticsRepository.logEvent(EventId.CALL_DECLINED)
            }
        }
    }

    /**
     * After 2000 ms by default, both video views stop loading whether or not a remote track has
     * arrived.
     */
    private fun disableLoadingAfterDelay(delayMillis: Long = 2000L) {
        viewModelScope.launch {
            delay(delayMillis)
            state.update {
                it.copy(
                    incomingVideo = it.incomingVideo.copy(isLoading = false),
                    outgoingVideo = it.outgoingVideo.copy(isLoading = false)
                )
            }
        }
    }

    /**
     * Does nothing when the call is already accepted or a connection is in progress. The state is
     * switched to ACCEPTED with both videos loading before the CallAccepted effect is sent.
     * Everything after that send runs only once the screen has collected it.
     */
    private fun acceptCall() {
        viewModelScope.launch {
            if (stateFlow.value.isCallAccepted || isAcceptingCall) return@launch
            AppLogger.getInstance().logInfo("IncomingCallViewModel/onClick: ", "accept")
            startAudioSwitch()
            ringtoneManager.stopRinging()
            state.update {
                it.copy(
                    callState = CallState.ACCEPTED,
                    callWasAccepted = true,
                    incomingVideo = it.incomingVideo.copy(isLoading = true),
                    outgoingVideo = it.outgoingVideo.copy(isLoading = true)
                )
            }
            callRepository.send(IncomingCallEffect.CallAccepted)
            activateAudioSwitch()
            analyticsRepository.logEvent(EventId.CALL_ACCEPT)
            // The mic is forced on for every accept. startAcceptingVideoCall reads this value when
            // it creates the local audio track.
            state.update { it.copy(isMicrophoneEnabled = true) }
            onUserAcceptedCall()
            startAcceptingVideoCall()
        }
    }

    /**
     * The room is disconnected (if not already) before the local tracks are released, and each
     * reference is cleared so a second call does nothing.
     */
    private fun audioSwitchCleanup() {
        audioSwitch.endCall()
        room?.let { room ->
            if (room.state != Room.State.DISCONNECTED) {
                room.disconnect()
            }
            this.room = null
        }
        localAudioTrack?.release()
        localAudioTrack = null
        localVideoTrack?.release()
        localVideoTrack = null
    }

    /**
     * State is updated before getCallResultListener runs, so the toggle_camera command carries the
     * new camera value in isActive. CALL_VIDEO is logged for both on and off.
     */
    private fun enableCamera(enabled: Boolean) {
        viewModelScope.launch {
            localVideoTrack?.enable(enabled)
            state.update { it.copy(isCameraEnabled = enabled) }
            deviceManager.sendMobileCommand(null, PanelCommunicationManager.MobileCommand.toggle_camera, getCallResultListener())
            analyticsRepository.logEvent(EventId.CALL_VIDEO)
        }
    }

    private fun enableMic(enabled: Boolean) {
        viewModelScope.launch {
            localAudioTrack?.enable(enabled)
            state.update { it.copy(isMicrophoneEnabled = enabled) }
        }
    }

    /**
     * CALL_SPEAKER is logged on every call, including the calls made internally from
     * onRoomConnected, checkSilentMode and headset events.
     */
    private fun enableSpeaker(enabled: Boolean) {
        viewModelScope.launch {
            audioSwitch.setSpeakerphone(enabled)
            state.update { it.copy(isSpeakerEnabled = enabled) }
            analyticsRepository.logEvent(EventId.CALL_SPEAKER)
        }
    }

    private fun hasLocationPermission(): Boolean {
        return permissionsManager.hasPermissions(PermissionSets.INSTANCE.locationPermissions as Set<String>)
    }

    private fun isLocationEnabled(): Boolean {
        return permissionsManager.isLocationEnabled()
    }

    /**
     * Only INITIALIZING and CONNECTING_SIP count as active. Any other status is logged as an error
     * and ends the call screen.
     */
    private fun isCallActive(details: CallDetails): Boolean {
        val status = details.status
        if (status != CallStatus.INITIALIZING && status != CallStatus.CONNECTING_SIP) {
            AppLogger.getInstance().logError(
                "IncomingCallViewModel", "Call status is not INITIALIZING for guid: $guid, status: $status"
            )
            return false
        }
        return true
    }

    /**
     * An inactive status marks the call finished before CloseScreen is sent, so onCleared2 does
     * not send call_ended afterwards.
     */
    private fun handleCallStatusChangedEvent(details: CallDetails) {
        viewModelScope.launch {
            if (!isCallActive(details)) {
                isCallFinished = true
                callRepository.send(IncomingCallEffect.CloseScreen)
            }
        }
    }

    /**
     * guid and callDetails are stored before the status check, so the error log and findTenant can
     * use them.
     */
    private fun initializeCall(
        details: CallDetails,
        acceptedFromNotification: Boolean,
        isFullScreen: Boolean
    ) {
        viewModelScope.launch {
            // A call that is already declined ignores a repeat OnInitCall.
            if (state.value.isCallDeclined) return@launch
            guid = details.guid
            callDetails = details
            if (!isCallActive(details)) {
                AppLogger.getInstance().logError("IncomingCallViewModel", "No call details or call is not active")
                callRepository.send(IncomingCallEffect.CloseScreen)
                return@launch
            }
            PanelCommunicationManager.setGuid(details.guid)
            // The flag is only ever set to true here, and only for full-screen starts.
            if (isFullScreen && !BmxFirebaseMessagingService.isRegistering) {
                BmxFirebaseMessagingService.isRegistering = true
            }
            callRepository.send(IncomingCallEffect.CallInitialized)
            deviceManager.showCallMessage(guid)
            val type = details.notificationType
            // FRONT_DESK calls always allow press-to-unlock. For other types,
            // isPressToUnlockDisabled decides. When it is disabled, the swipe state is DISABLED
            // and no tenants are loaded.
            val disabled = if (type == Call.NotificationType.FRONT_DESK) false else details.isPressToUnlockDisabled

            state.update {
                // When the call type gives no visitor type, or the source has no name, the text
                // falls back to resource strings. The swipe shows LOADING until loadTenants
                // decides.
                it.copy(
                    visitorType = Call.NotificationType.getCallVisitorType(type, details.sourceType)
                        ?: resourceProvider.getString(R.string.incoming_call_visitor),
                    panelName = details.sourceName ?: resourceProvider.getString(R.string.incoming_call_front_door),
                    callerPreviewImg = details.imageUrl,
                    sourceType = details.sourceType,
                    swipeToOpenState = if (disabled) com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.DISABLED else com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.LOADING
                )
            }
            if (!disabled) {
                loadTenants()
            }
            checkSilentMode()
            AppLogger.getInstance().logVerbose("IncomingCallViewModel", "Call accepted from notification: $acceptedFromNotification")
            // Answering from the notification takes the same path as tapping accept. It runs after
            // silent mode is checked, so the speaker choice from checkSilentMode is already in
            // state.
            if (acceptedFromNotification) {
                onEvent(IncomingCallAction.OnCallAnswered)
            }
        }
    }

    /**
     * Tries the normalized cache first. The network is only asked when the cache has no matching
     * tenant. A failed or empty result counts as an empty list, and a network miss ends with
     * DISABLED.
     */
    private fun loadTenants() {
        viewModelScope.launch {
            val cachedTenants = graphQLRepository.fetch(FetchPolicy.CacheOnly).first().getOrNull() ?: emptyList()
            val cachedTenant = findTenant(cachedTenants)
            if (cachedTenant != null) {
                tenant = cachedTenant
                unlockWithLocation(cachedTenant)
                return@launch
            }
            AppLogger.getInstance().logVerbose(
                "IncomingCallViewModel", "loadTenants: tenant not found in cache, retrying from network"
            )
            val tenants = graphQLRepository.fetch(FetchPolicy.NetworkOnly).first().getOrNull() ?: emptyList()
            val networkTenant = findTenant(tenants)
            tenant = networkTenant
            if (networkTenant != null) {
                unlockWithLocation(networkTenant)
            } else {
                markSwipe(com.elnorel.elnorel.feature.incoming_call.IncomingCallSwipeToOpenState.DISABLED)
            }
        }
    }

    /**
     * Returns null for an empty list or when callDetails has no tenantId. Otherwise it returns the
     * first tenant whose id contains tenantId.
     */
    private fun findTenant(list: List<BmxTenant>): BmxTenant? {
        if (list.isEmpty()) return null
        val tenantId = callDetails?.tenantId ?: return null
        return list.firstOrNull { it.id.contains(tenantId) }
    }

    /**
     * Each level is null-checked, so participants or publications that have no audio track yet are
     * skipped. Playback is set to the opposite of muted.
     */
    private fun muteRemoteAudio(muted: Boolean) {
        room?.remoteParticipants?.forEach { participant ->
            participant?.remoteAudioTracks?.forEach { publication ->
                publication?.remoteAudioTrack?.enablePlayback(!muted)
            }
        }
    }

    /**
     * A headset state of 0 turns the speaker on unless the phone was in silent mode. Any other
     * value turns it off.
     */
    private fun onHeadphoneListenerReceived(headsetState: Int) {
        viewModelScope.launch {
            if (!isHeadsetConnected) {
                enableSpeaker(headsetState == 0 && !isSilentMode)
            }
        }
    }

    /**
     * The speaker is only applied again when a room is already connected. Otherwise
     * onRoomConnected applies it later.
     */
    private fun onUserAcceptedCall() {
        viewModelScope.launch {
            if (isConnectedToRoom) enableSpeaker(state.value.isSpeakerEnabled)
        }
    }

    /**
     * Sends call_ended unless the call was declined, the door was opened or the status ended the
     * call. The analytics TYPE is "ma" when isBluetoothEnabled is true and "regular" otherwise.
     */
    private fun onCleared2() {
        if (!stateFlow.value.isCallDeclined && !stateFlow.value.isDoorOpened && !isCallFinished) {
            sendCloseToPanel()
        }
        analyticsRepository.logEvent(
            EventId.CALL,
            toAnalyticsParams(
                mapOf(
                    ParamId.DURATION to stateFlow.value.callDurationText,
                    ParamId.PREVIEW_DURATION to previewSeconds,
                    ParamId.VISITOR_TYPE to stateFlow.value.visitorType.lowercase(Locale.ROOT),
                    ParamId.TYPE to if (accountPreferencesWrapper.isBluetoothEnabled()) "ma" else "regular"
                )
            )
        )
        ringtoneManager.stopRinging()
        geofenceBuilder.removeGeofence()
    }

    /**
     * True once the call was declined or the door was opened. A call closed by a status change or
     * a room disconnect does not count.
     */
    fun isCallCompleted(): Boolean {
        return stateFlow.value.isCallDeclined || stateFlow.value.isDoorOpened
    }

    fun onEvent(event: com.elnorel.elnorel.feature.incoming_call.IncomingCallAction) {
        when (event) {
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnInitCall -> {
                initializeCall(
                    event.callDetails,
                    event.callAcceptedFromNotification,
                    event.isFullScreen
                )
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnCallAnswered -> acceptCall()
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnCallRejected -> {
                // notify is false when the call is already declined. declineCall returns early in
                // that case anyway.
                declineCall(!stateFlow.value.isCallDeclined)
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnChangeSpeakerState -> {
                enableSpeaker(enabled = event.isSpeakerEnabled)
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnChangeMicrophoneState -> {
                enableMic(event.isMicrophoneEnabled)
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnChangeCameraState -> {
                enableCamera(enabled = event.isCameraEnabled)
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnChangeFullScreenMode -> {
                updateFullScreen(event.isFullScreenMode)
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnChangeLandscapeMode -> {
                updateLandscape(event.isLandscapeMode)
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnSwipeUnlocked -> {
                sendOpenDoorToPanel()
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnStopRinging -> {
                stopRinging()
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnStartRinging -> {
                // Ringing and the preview ticker start only while the call is still in STARTED.
                // Once the call is accepted, declined or the door is opened, a repeat
                // OnStartRinging is ignored.
                if (stateFlow.value.callState == CallState.STARTED) {
                    startRinging()
                    startRingingTimeout()
                }
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnCallEnded -> {
                // Tears down the audio route, the room and the local tracks. The panel is not told
                // here.
                audioSwitchCleanup()
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnHeadphoneListenerReceived -> {
                onHeadphoneListenerReceived(event.state)
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnCallStatusChanged -> {
                handleCallStatusChangedEvent(event.callDetails)
            }
            is com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnClickEnabledTapToUnlock -> {
                requestLocationPermission()
            }
            // No screen sends these yet; the call has nothing to do for them.
            com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnSwipeLocked, com.elnorel.elnorel.feature.incoming_call.IncomingCallAction.OnCallDismissed -> {}
        }
    }

    private fun updateFullScreen(enabled: Boolean) {
        state.update { it.copy(isFullScreenMode = enabled) }
    }

    // Landscape mode always implies full screen
    private fun updateLandscape(enabled: Boolean) {
        state.update { it.copy(isFullScreenMode = true, isLandscapeMode = enabled) }
    }

    /**
     * onCleared2 runs before super.onCleared, which cancels viewModelScope. Its own calls do not
     * launch coroutines.
     */
    override fun onCleared() {
        onCleared2()
        super.onCleared()
    }

    companion object
}
