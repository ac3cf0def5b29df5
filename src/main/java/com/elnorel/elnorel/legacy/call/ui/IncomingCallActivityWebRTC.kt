/*
 * Shows an incoming call over a Twilio Video room and keeps a weak, static handle to the instance
 * currently on screen. onCreate binds the view model, checks the intent and call details, then
 * sets up the layout and EventBus registration. observeViewModel does the rest: each Room emitted
 * by the view model is joined and the layout is refreshed, and each remote video track is attached
 * to the remote surface. onDestroy releases the room and audio only when this instance is still
 * the one held, and a background event closes the screen 300 ms later if the app is still not in
 * the foreground.
 */
package com.elnorel.elnorel.legacy.call.ui

import android.annotation.TargetApi
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.call.model.IncomingCallBaseViewModel
import com.elnorel.elnorel.legacy.call.model.IncomingCallWebRtcViewModel
import com.elnorel.elnorel.notification.BmxFirebaseMessagingService
import com.elnorel.elnorel.utils.AppLifecycleListener
import com.elnorel.elnorel.utils.Logger2
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.Room
import com.twilio.video.VideoView
import di.AppInjector
import events.BackgroundEvent
import events.CallEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject

class IncomingCallActivityWebRTC : IncomingCallBaseActivity() {

    /**
     * A WeakReference is used so the holder never keeps a destroyed activity alive; once the
     * activity is collected, currentActivity reads as null.
     */
    companion object ActivityHolder {
        private var currentActivityRef: WeakReference<IncomingCallBaseActivity>? = null
        val currentActivity: IncomingCallBaseActivity?
            get() = currentActivityRef?.get()

        /**
         * True only when a referenced activity exists and is not finishing; a missing or cleared
         * reference gives false.
         */
        val isActivityActive: Boolean
            get() {
                val activity: Activity? = currentActivityRef?.get()
                return activity?.let {
                    it.isFinishing.not()
                } ?: false
            }
    }
    @Inject lateinit var viewModelFactory: IncomingCallWebRtcViewModel.Factory
    /**
     * Injection runs inside this factory lambda, so viewModelFactory is filled on the first access
     * to callViewModel, which is the bindActivity call at the start of onCreate.
     */
    private val callViewModel: IncomingCallWebRtcViewModel by viewModels {
        AppInjector.component().inject(this)
        viewModelFactory
    }

    override val logTag: String = "WebRTC"

    /**
     * Assigned to callViewModel in onCreate before super.onCreate runs.
     */
    override var viewModel: IncomingCallBaseViewModel? = null

    private var incomingVideoView: SurfaceView? = null
    private var outgoingVideoView: SurfaceView? = null

    /**
     * Fixed at GOOD; nothing in this class measures the signal.
     */
    override val videoStreamSignal: VideoStreamSignal
        get() = VideoStreamSignal.GOOD
    override val remoteVideoView: SurfaceView?
        get() = incomingVideoView
    override val localVideoView: SurfaceView?
        get() = outgoingVideoView

    override fun observeViewModel() {
        super.observeViewModel()

        callViewModel.roomEvents.observe(this) { event ->
            if (isFinishing) return@observe

            // A null content ends handling of this event.
            val room = event.content as Room? ?: return@observe
            callViewModel.joinRoom(this, room)

            // Re-applies the current configuration once the room is joined, so the layout is
            // recalculated for the joined call.
            val currentConfiguration = resources.configuration
            onConfigurationChanged(currentConfiguration)

            // The signal check is queued only if none is already pending, so repeated room events
            // do not stack checks.
            handler?.run {
                if (!hasMessages(signalCheckMessage)) {
                    sendEmptyMessageDelayed(signalCheckMessage, signalCheckDelay)
                }
            }

            // The camera state kept in the view model is re-applied to each newly joined room.
            if (callViewModel.cameraToggled) {
                localVideoView?.visibility = View.VISIBLE
                callViewModel.applyCamera(callViewModel.cameraToggled)
            }

            if (callViewModel.sharedAccount && BmxFirebaseMessagingService.isCallActive()) {
                remoteVideoView?.visibility = View.GONE
                remoteVideoView?.visibility = View.VISIBLE
            }
        }

        callViewModel.remoteTrackEvents.observe(this) { event ->
            if (isFinishing) return@observe

            val track = event?.content
            as RemoteVideoTrack?

            val surfaceView = remoteVideoView
            // The track is attached only when the remote surface is a Twilio VideoView; otherwise
            // it is left unattached. Mirroring is turned off for the remote image.
            if (track != null && surfaceView is VideoView) {
                surfaceView.setMirror(false)
                track.addSink(surfaceView)
            }
        }
    }

    override fun setupSubclassUi() {
        // setLocalView stores into incomingVideoView, which remoteVideoView returns, so
        // video_surface_incoming becomes the remote view and video_surface_outgoing the local one.
        setLocalView(findViewById(R.id.video_surface_incoming))
        setRemoteView(findViewById(R.id.video_surface_outgoing))

        // The exceptions are only constructed, never thrown
        if (remoteVideoView !is VideoView)
            IllegalArgumentException("Cannot initialized Twilio Video View")

        if (localVideoView !is VideoView)
            IllegalArgumentException("Cannot initialized Twilio Video View")

        setVideoSize(isFullScreen = true)
    }

    /**
     * Full screen sets the height to the screen height and centres a 4:3 box with side margins,
     * e.g. 1920x1080 gives height 1080 and padding (1920 - 1440) / 2 = 240. Otherwise the height
     * is width * 3 / 4, e.g. width 1080 gives 810, with no margins.
     */
    override fun setVideoSize(isFullScreen: Boolean) {
        val display = windowManager.defaultDisplay
        val outPoint = Point()

        display.getSize(outPoint)

        val screenWidth = outPoint.x
        val screenHeight = outPoint.y

        // A zero screen width leaves the layout untouched.
        if (screenWidth > 0) {
            val remoteVideoLayoutParams = this.remoteVideoView?.layoutParams as RelativeLayout.LayoutParams
            if (isFullScreen) {
                remoteVideoLayoutParams.height = screenHeight
                val screenPadding = (screenWidth - screenHeight * 4 / 3) / 2
                remoteVideoLayoutParams.setMargins(screenPadding, 0, screenPadding, 0)
                this.remoteVideoView?.layoutParams = remoteVideoLayoutParams
                Logger2.log("IncomingCall/WebRTC/initVideoViews: ",
                    String.format(
                        Locale.US,
                        "set video view height to: %d, width: %d, padding: %d, fullScreen: %b",
                        remoteVideoLayoutParams.height,
                        screenWidth,
                        screenPadding,
                        isFullScreen
                    )
                )
            } else {
                remoteVideoLayoutParams.height = screenWidth * 3 / 4
                remoteVideoLayoutParams.setMargins(0, 0, 0, 0)
                this.remoteVideoView?.layoutParams = remoteVideoLayoutParams
                Logger2.log("IncomingCall/WebRTC/initVideoViews: ",
                    String.format(
                        Locale.US,
                        "set video view height to: %d, width: %d, fullScreen: %b",
                        this@IncomingCallActivityWebRTC.remoteVideoView?.layoutParams?.height ?: 0, screenWidth,
                        isFullScreen
                    )
                )
            }
        }
    }

    override fun setLocalView(view: SurfaceView?) {
        incomingVideoView = view
    }

    override fun setRemoteView(view: SurfaceView?) {
        outgoingVideoView = view
    }

    override fun attachOutgoingView() {
        // Nothing is attached when there is no local view.
        val outgoingView = localVideoView as VideoView? ?: return
        callViewModel.attachLocalVideo(this, outgoingView)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The callDetails checked below are read from callViewModel, so the view model is bound
        // and assigned first.
        callViewModel.bindActivity(this)
        this.viewModel = callViewModel

        val success = validateIntent()
        // On a failed check, super.onCreate is still called before finish(), since Android
        // requires it in every onCreate.
        if (!success || callViewModel.callDetails?.providerToken == null || callViewModel.callDetails?.guid == null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        // Only instances that passed validation become the held activity.
        ActivityHolder.currentActivityRef = WeakReference(this)

        setContentView(R.layout.activity_incoming_call_webrtc)
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this)

        initActivity()
        super.onCreate(savedInstanceState)

        setPreviewAllowed(true)

        registerCallReceivers()
    }

    override fun onDestroy() {
        // Only the instance currently held releases the audio switch and the room, so destroying
        // an older instance after a newer one took its place leaves the newer call running.
        val sameActivity: Boolean = currentActivityRef?.get() == this

        if (sameActivity) {
            ActivityHolder.currentActivityRef = null
            callViewModel.audioSwitch?.release()
            callViewModel.releaseRoom()
        }

        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Deliberately does nothing for this screen.
     */
    override fun onPauseTimeout() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(event: CallEvent) {

        // CallEvents for other calls are ignored; a matching guid reloads the caller image and
        // visitor text.
        if (event.guid == callViewModel.callGuid) {
            loadCallerImage()
            callViewModel.notificationType = callViewModel.callDetails?.notificationType
            updateVisitorText()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(event: BackgroundEvent) {
        // Waits 300 ms, then finishes only if the activity is not already finishing and the app is
        // still not in the foreground; with a null handler nothing is scheduled.
        handler?.postDelayed({
            if (isFinishing.not() && !AppLifecycleListener.isAppInForeground()) {
                Logger2.log("IncomingCall/WebRTC", "wendToBG, finish call activity")
                finish()
            }
        }, 300L)
    }
}
