/*
 * Runs the full-screen screen for one incoming panel call, identified by a call guid taken from
 * the launch intent or from CallNotifier. onCreate first checks the guid, call status, permissions
 * and call details, then finds the views, registers broadcast receivers and EventBus, and may
 * start SIP setup through startIncomingFlow and startCallSetup. SIP and call-status events
 * arriving on the main thread feed acceptSipCall and onSipCallAccepted, while drag gestures on the
 * accept and decline buttons end in acceptCall or declineCall. One Handler, keyed by the
 * HANDLER_MSG_WHAT codes, drives the timers, the arrow animation, video polling and timeouts. The
 * flags callState, setupState, accepted and incomingCallReceived are shared by all these paths and
 * decide which command goes to the panel and when the screen finishes.
 */
package com.elnorel.elnorel.call

import android.annotation.TargetApi
import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.AppService
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.NotificationManager
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Call
import com.elnorel.elnorel.api.CallDetails
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.events.AppBackgroundEvent
import com.elnorel.elnorel.events.CallGuidEvent
import com.elnorel.elnorel.events.CallStatusEvent
import com.elnorel.elnorel.fcm.ListenerService
import com.elnorel.elnorel.feedback.FeedbackReporter
import com.elnorel.elnorel.gracefuldegradation.ui.GracefulDegradationActivity
import com.elnorel.elnorel.preferences.AccountPreferences
import com.elnorel.elnorel.rating.prompt.RatingPrompt
import com.elnorel.elnorel.sip.CallMediaStateEvent
import com.elnorel.elnorel.sip.CallStateEvent
import com.elnorel.elnorel.sip.IncomingCallEvent
import com.elnorel.elnorel.sip.IncomingVideoCallback
import com.elnorel.elnorel.sip.OutgoingVideoCallback
import com.elnorel.elnorel.sip.SipConnectedEvent
import com.elnorel.elnorel.sip.SipManager
import com.elnorel.elnorel.sip.SipRegisteredEvent
import com.elnorel.elnorel.utils.AppLifecycleListener
import com.elnorel.elnorel.utils.PermissionChecker
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsip_status_code
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Also acts as the single click listener for every button, so onClick dispatches on view id. The
 * companion keeps a weak reference to the live instance so other code can query it statically.
 */
class IncomingCallActivity : BaseActivity(), View.OnClickListener {

    /**
     * WAIT until startIncomingFlow runs and INITIALIZATION while setup is in progress. FINISHED is
     * set once acceptSipCall succeeded and ERROR once it failed. Camera, mic and speaker toggles
     * only reach SipManager in FINISHED; before that they just flip the flags, and acceptSipCall
     * applies them later.
     */
    private enum class SetupState {
        WAIT, INITIALIZATION, ERROR, FINISHED
    }

    /**
     * Moves out of STARTED on the user's first decisive action. onDestroy and the ON_STOP_HACK
     * message skip sending call_ended for DECLINED, DECLINED_AFTER_ACCEPTED and OPENED_DOOR,
     * because those paths have already told the panel.
     */
    private enum class CallResult {
        STARTED, ACCEPTED, DECLINED, DECLINED_AFTER_ACCEPTED, OPENED_DOOR
    }

    /**
     * WAIT is the starting value before any video measurement. POOR and WAIT both keep the caller
     * picture over the incoming video, and OKAY and GOOD remove it (see updateCallerPreview).
     */
    private enum class ConnectionQuality {
        GOOD, OKAY, POOR, WAIT
    }

    private var cameraSwitchView: ImageView? = null
    private var micSwitchView: ImageView? = null
    private var speakerView: ImageView? = null

    private var openDoorText: View? = null

    private var doorView: View? = null

    private var acceptArrow1: View? = null
    private var acceptArrow2: View? = null
    private var acceptArrow3: View? = null
    private var declineArrow1: View? = null
    private var declineArrow2: View? = null
    private var declineArrow3: View? = null

    private var openDoorFab: View? = null
    private var videoSizeSwitch: View? = null

    private var acceptFab: View? = null
    private var declineFab: View? = null

    private var declineNewCallFab: View? = null
    private var acceptTarget: View? = null
    private var acceptFiller: View? = null
    private var declineTarget: View? = null
    private var declineFiller: View? = null
    private var doorTarget: View? = null
    private var doorFiller: View? = null
    private var acceptText: View? = null
    private var declineText: View? = null
    private var timerView: TextView? = null
    private var panelNameView: TextView? = null
    private var visitorTypeView: TextView? = null
    private var handler: Handler? = null
    private var notificationType: Call.NotificationType? = null
    private var panelName: String? = null
    private var callerImageUrl: String? = null
    private var callerPreviewDrawable: BitmapDrawable? = null
    /**
     * Both flags travel with every CallCommandSender command. micEnabled stays false until
     * acceptCall sets it, so during preview the microphone is kept muted.
     */
    private var cameraEnabled: Boolean = false
    private var micEnabled: Boolean = false

    /**
     * Starts true and is flipped by onClick(speakerView), the headset receiver and
     * disableSpeakerForSilentRinger. acceptSipCall reads it when it pushes speaker mode to
     * SipManager.
     */
    @Volatile
    private var speakerEnabled = true
    /**
     * Set only by the CallStateEvent handler, and true only for PJSIP_INV_STATE_DISCONNECTED. Once
     * true, sendCallEnded sends nothing.
     */
    private var disconnected: Boolean = false
    /**
     * Becomes true when the SIP invite from this panel's address arrives. After that,
     * CallStatusEvent is ignored, acceptCall takes the direct SIP path and sendOpenDoor no longer
     * finishes the screen.
     */
    private var incomingCallReceived: Boolean = false
    /**
     * Set when the invite reaches CONFIRMED. Together with accepted it stops sendCallEnded from
     * sending call_ended.
     */
    private var callConfirmed = false
    private var headsetPlugged: Boolean = false
    /**
     * True when the ringer was not in normal mode at start. It then blocks the automatic switches
     * to speaker in the headset receiver and in acceptCall.
     */
    private var silentRinger = false
    /**
     * Set when the call was taken on another device. It stops onDestroy from sending call_ended.
     */
    private var answeredElsewhere: Boolean = false
    /**
     * Set by checkRatingPrompt. While true, a SIP disconnect does not finish the screen, so the
     * rating prompt stays visible.
     */
    private var keepOpenAfterDisconnect = false
    private var accepted: Boolean = false
    private var sharedAccount = false
    private var callDetails: CallDetails? = null
    private var callGuid: String? = null
    /**
     * Counts seconds from acceptance, driven by the PREVIEW_TIMER message. onDestroy subtracts it
     * from the total lifetime to report preview_duration.
     */
    private var previewSeconds: Int = 0
    private var videoFullScreen = true
    private var connectionQuality = ConnectionQuality.WAIT
    /**
     * Tracks whether the caller picture currently covers the incoming surface, so
     * updateCallerPreview only swaps the background when this changes.
     */
    private var callerPreviewShown: Boolean = false
    /**
     * Set the first time the caller picture is shown. Any later reappearance after setup finished
     * produces the poor-connection toast.
     */
    private var videoWasShown: Boolean = false
    private lateinit var rm: RingtoneController
    private var openedFromNotification: Boolean = false
    /**
     * One-shot flag for checkSipState. It is cleared the first time the check actually runs, so
     * the replay happens at most once per instance.
     */
    private var sipStatePending = true

    /**
     * Guards sendCallAccepted so call_accepted is sent at most once. Both acceptCall and the
     * CONFIRMED state can reach it.
     */
    @Volatile
    private var callAcceptSent: Boolean = false
    /**
     * The arrow animation loop reschedules itself only while this is true. hidePanels clears it
     * during a drag and showPanels restores it.
     */
    private var panelsVisible = true

    private var setupState = SetupState.WAIT
    private var callState = CallResult.STARTED

    /**
     * Captured when the instance is constructed. onDestroy uses it to compute the call duration in
     * whole seconds.
     */
    private val startTime = System.currentTimeMillis()

    private var incomingVideoSurface: SurfaceView? = null
    private var outgoingVideoSurface: SurfaceView? = null
    private var progressBar: View? = null

    private var acceptArrowsLayout: View? = null
    private var declineArrowsLayout: View? = null

    /**
     * Registered as SurfaceHolder callbacks in initVideoViews. The outgoing one also receives
     * camera-enabled state and startPreview calls.
     */
    private val outgoingVideoCallbackHolder = OutgoingVideoCallback()
    private val incomingVideoCallbackHolder = IncomingVideoCallback()
    /**
     * Extra call guids handed over through addGuid while this screen is open. onDestroy cancels
     * the notification of each one.
     */
    val guids = ArrayList<String>()

    private var panelCallNewLayout: View? = null
    private var panelCallAcceptedLayout: View? = null

    /**
     * Reacts to ACTION_HEADSET_PLUG, whose "state" extra is 0 for unplugged and 1 for plugged.
     */
    private val headsetReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != Intent.ACTION_HEADSET_PLUG) {
                return
            }

            val state = intent.getIntExtra("state", -1)

            when (state) {
                0 -> {
                    headsetPlugged = false
                    Logger.info(TAG, "Headset is unplugged")
                    // Switch to speaker mode
                    if (!silentRinger && !speakerEnabled && speakerView != null) {
                        onClick(speakerView)
                    }
                }

                1 -> {
                    headsetPlugged = true
                    Logger.info(TAG, "Headset is plugged, acceptedCall: $accepted")

                    // Disable speaker
                    if (!accepted) {
                        SipManager.setSpeakerphone(false)
                        speakerView!!.setImageResource(R.drawable.button_speaker)
                        speakerEnabled = false
                    } else {
                        if (speakerEnabled && speakerView != null) {
                            onClick(speakerView)
                        }
                    }
                }

                else -> Logger.error(TAG, "Wrong headset state: $state")
            }
        }
    }

    /**
     * Finishes the screen whenever the phone state is RINGING or OFFHOOK, so a cellular call
     * always takes precedence over this one.
     */
    private val phoneStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            val phoneState = extras!!.getString(TelephonyManager.EXTRA_STATE)
            if (TelephonyManager.EXTRA_STATE_RINGING == phoneState
                || TelephonyManager.EXTRA_STATE_OFFHOOK == phoneState
            ) {
                Logger.info(TAG, "Incoming cellular call")
                if (!isFinishing()) {
                    finish()
                }
            }
        }
    }

    /**
     * Reads the "networkInfo" extra of CONNECTIVITY_ACTION. On DISCONNECTED it only shows a
     * centred toast 90 dp from the top; the call screen stays open.
     */
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null) {
                val networkInfo = extras["networkInfo"] as NetworkInfo?
                if (networkInfo != null) {
                    val state = networkInfo.state
                    if (NetworkInfo.State.DISCONNECTED == state) {
                        if (!isFinishing()) {
                            Logger.info("IncomingCallActivityNetworkReceiver:", "disconnected")
                            val toast = Toast.makeText(this@IncomingCallActivity, R.string.check_internet, Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.TOP, 0, DimensionUtils.dpToPx(this@IncomingCallActivity, 90))
                            val toastText = toast.view?.findViewById<TextView?>(android.R.id.message)
                            toastText?.setGravity(Gravity.CENTER)
                            toast.show()
                        }
                    }
                }
            }
        }
    }

    private val screenReceiver = ScreenReceiver()

    /**
     * Handles the user's accept gesture. It is idempotent once accepted and ACCEPTED are both set.
     * If the SIP invite has not arrived yet, it starts setup so that acceptSipCall later runs with
     * accepted already true. Otherwise it unmutes the mic, leaves preview mode and reports
     * call_accepted straight away.
     */
    private fun acceptCall() {
        if (accepted && callState == CallResult.ACCEPTED) {
            return
        }

        Logger.info("IncomingCallActivity/onClick: ", "accept")
        callState = CallResult.ACCEPTED
        accepted = true

        // The visitor text is replaced with the plain visitor type at a larger 24 sp, overriding
        // the "you have a" wording from updateVisitorText.
        SipManager.getInstance(this)?.onCallAccepted()
        val finalVisitorType = Call.NotificationType.getVisitorType(notificationType)
        visitorTypeView?.text = finalVisitorType
        visitorTypeView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        // Starts the once-a-second timer. Each PREVIEW_TIMER message increments previewSeconds and
        // schedules the next one.
        handler?.sendEmptyMessageDelayed(HANDLER_MSG_WHAT_PREVIEW_TIMER, 1000)

        timerView?.visibility = View.VISIBLE
        videoSizeSwitch?.visibility = View.VISIBLE

        rm.stop()

        if (!isFinishing) {
            SipManager.getInstance(this)?.refreshMedia()
        }

        ElnoRelApplication.getAnalytics().logEvent("call_accept", null)

        // Set before either branch so that an acceptSipCall run later, when the invite arrives,
        // unmutes the microphone in its accepted branch.
        micEnabled = true
        if (!incomingCallReceived) {
            startIncomingFlow()
        } else {
            SipManager.setMicrophoneMuted(!micEnabled)
            SipManager.setPreviewMode(false)
            // Switches to speaker only when nothing else owns audio routing: no headset and no
            // silent ringer.
            if (!speakerEnabled && !headsetPlugged && !silentRinger) {
                // Switch to speaker mode
                onClick(speakerView)
            }

            sendCallAccepted()
        }
    }

    /**
     * Answers the pending SIP invite, returning false when there is no SIP core, when acceptCall
     * throws, or when no call remains afterwards. onSipCallAccepted turns the result into FINISHED
     * or ERROR. Before the user accepts, it answers into preview mode with the microphone muted,
     * so video can be shown without audio leaving the phone.
     */
    private fun acceptSipCall(): Boolean {
        val acceptSipCallFun = "IncomingCallActivity/acceptSipCall: "
        Logger.info(acceptSipCallFun, "started")

        if (!SipManager.isCoreCreated()) {
            Logger.error(acceptSipCallFun, "App core in null")
            return false
        }

        // When the user already accepted, the speaker is forced off around the accept, then set
        // from speakerEnabled once the call is confirmed present.
        if (accepted) {
            SipManager.setSpeakerphone(false)
        }

        val callStepsFun = acceptSipCallFun
        Logger.info(callStepsFun, " [step 1] microphone set muted")
        try {
            val sipManager = SipManager.peekInstance() ?: throw Exception("Sip manager has not been created")
            sipManager.acceptCall()
            Logger.info(callStepsFun, "[step 3] the call accepted")
        } catch (e: Exception) {
            Logger.error(acceptSipCallFun, "error:", e)
            return false
        }

        // Muting happens right after the accept in all cases. Only the accepted branch below
        // unmutes, and only if micEnabled is true.
        SipManager.setMicrophoneMuted(true)

        val error = SipManager.hasNoCall()
        if (error) {
            Logger.info(acceptSipCallFun, "Error, there is no call")
            return false
        } else {
            if (accepted) {
                SipManager.setMicrophoneMuted(!micEnabled)
                SipManager.setSpeakerphone(speakerEnabled)
            } else {
                SipManager.setPreviewMode(true)
                // In preview, only shared accounts get the speaker setting applied. Other accounts
                // keep the default route until acceptance.
                if (sharedAccount) {
                    SipManager.setSpeakerphone(speakerEnabled)
                }
            }
            // Calling onConfigurationChanged directly pushes the current display rotation to
            // SipManager for the new call's video.
            val config = resources.configuration
            onConfigurationChanged(config)
            surfaceViewOutgoingPost()
            Logger.info(callStepsFun, "[step 4] the camera disabled")
        }

        return true
    }

    /**
     * Starts the local camera preview 200 ms later, once the outgoing surface has had time to
     * attach. It does nothing if the call ended meanwhile. The camera flag is applied before
     * startPreview so the preview reflects the current toggle.
     */
    private fun surfaceViewOutgoingPost() {
        outgoingVideoSurface?.postDelayed(Runnable {
            if (SipManager.isCallEnded()) {
                return@Runnable
            }
            outgoingVideoCallbackHolder.setCameraEnabled(cameraEnabled)
            val outSurfaceView = outgoingVideoSurface
            outSurfaceView?.holder?.let { outSVHolder ->
                outgoingVideoCallbackHolder.startPreview(outSVHolder)
            }
        }, 200)
    }

    /**
     * Idempotent once either DECLINED state is set. The argument picks which state is recorded,
     * and that state later stops onDestroy from sending call_ended a second time. call_ended is
     * sent before finish, and analytics logs call_declined only for a decline before acceptance.
     */
    private fun declineCall(beforeAccept: Boolean) {
        if (callState != CallResult.DECLINED && callState != CallResult.DECLINED_AFTER_ACCEPTED) {
            Logger.info("IncomingCallActivityonClick: ", "decline")
            if (beforeAccept) {
                callState = CallResult.DECLINED
            } else {
                callState = CallResult.DECLINED_AFTER_ACCEPTED
            }
            sendCallEnded()
            if (!isFinishing) {
                finish()
            }
            rm.stop()
            if (beforeAccept) {
                ElnoRelApplication.getAnalytics().logEvent("call_declined", null)
            }
        }
    }

    /**
     * Maps a score to a quality class: 0 gives POOR, 15 and 79.9 give OKAY, and 80 or 400 give
     * GOOD. The only callers pass 0 or 400 from the VIDEO_STATUS poll.
     */
    private fun classifyQuality(quality: Float): ConnectionQuality {
        if (quality < 15f) return ConnectionQuality.POOR
        if (quality >= 15f && quality < 80f) return ConnectionQuality.OKAY
        return ConnectionQuality.GOOD
    }

    /**
     * -1 means no measurement and is ignored. The preview is refreshed only when the class
     * actually changes, so repeated POOR polls do not repeat the toast.
     */
    private fun applyVideoLayoutAndQuality(videoQuality: Float) {
        if (videoQuality == -1f) {
            return
        }
        val quality = classifyQuality(videoQuality)
        if (connectionQuality == quality) {
            return
        }
        connectionQuality = quality
        updateCallerPreview()
    }

    /**
     * Keeps the full-screen incoming surface underneath. The small outgoing self-preview is drawn
     * on top as a media overlay so it stays visible above the remote video.
     */
    private fun fixZOrder() {
        Logger.info("IncomingCallActivity/fixZOrder", "")
        incomingVideoSurface?.setZOrderOnTop(false)
        outgoingVideoSurface?.setZOrderOnTop(true)
        outgoingVideoSurface?.setZOrderMediaOverlay(true)
    }

    /**
     * Ends by starting the arrow loop, which uses handler!!, so initHandler must run before this.
     */
    private fun findArrowViews() {
        acceptArrowsLayout = findViewById(R.id.ll_arrows_accept)
        acceptArrow1 = findViewById(R.id.iv_arrow_accept_1)
        acceptArrow2 = findViewById(R.id.iv_arrow_accept_2)
        acceptArrow3 = findViewById(R.id.iv_arrow_accept_3)

        declineArrowsLayout = findViewById(R.id.ll_arrows_decline)
        declineArrow1 = findViewById(R.id.iv_arrow_decline_1)
        declineArrow2 = findViewById(R.id.iv_arrow_decline_2)
        declineArrow3 = findViewById(R.id.iv_arrow_decline_3)

        startArrowAnimation()
    }

    /**
     * Wires the three drag-to-act buttons. It depends on acceptFab, declineNewCallFab, openDoorFab
     * and the text views already being found in onCreate.
     */
    private fun initTouchTargets() {
        acceptTarget = findViewById<View>(R.id.bg_accept_target)
        acceptFiller = findViewById<View>(R.id.bg_accept_filler)
        declineTarget = findViewById<View>(R.id.bg_decline_target)
        declineFiller = findViewById<View>(R.id.bg_decline_filler)
        doorTarget = findViewById(R.id.bg_door_target)
        doorFiller = findViewById(R.id.bg_door_filler)

        findArrowViews()

        // On press, the accept ring grows to 2.5x and the other choices fade out. Each move scales
        // the filler with the finger's distance from the button centre, and reaching the ring
        // accepts the call. On release before that, everything is restored. Returning true
        // consumes the whole gesture.
        acceptFab!!.setOnTouchListener(object : View.OnTouchListener {

            // Once set it is never cleared, so later presses on this listener skip the grow and
            // restore steps.
            private var positiveTriggerTriggered = false
            private val acceptTouchBounds = Rect()

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!positiveTriggerTriggered) {
                            // Remembers the button's on-screen rectangle at press time. Every move
                            // measures distance from its centre in raw screen coordinates.
                            v.getGlobalVisibleRect(acceptTouchBounds)
                            val largeScale = ScaleAnimation(
                                1f,
                                2.5f,
                                1f,
                                2.5f,
                                Animation.RELATIVE_TO_SELF,
                                .5f,
                                Animation.RELATIVE_TO_SELF,
                                .5f
                            )
                            largeScale.setFillAfter(true)
                            largeScale.setDuration(300)
                            acceptTarget!!.startAnimation(largeScale)
                            declineFiller!!.visibility = View.INVISIBLE
                            declineTarget!!.visibility = View.INVISIBLE
                            doorFiller!!.visibility = View.INVISIBLE
                            doorTarget!!.visibility = View.INVISIBLE

                            declineNewCallFab!!.alpha = .3f
                            openDoorFab!!.alpha = .3f
                            declineText!!.alpha = .3f
                            openDoorText!!.alpha = .3f

                            acceptText!!.visibility = View.INVISIBLE

                            hidePanels()
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!positiveTriggerTriggered) {
                            val smallScale = ScaleAnimation(
                                2.5f,
                                1f,
                                2.5f,
                                1f,
                                Animation.RELATIVE_TO_SELF,
                                .5f,
                                Animation.RELATIVE_TO_SELF,
                                .5f
                            )
                            smallScale.setDuration(300)
                            acceptTarget!!.startAnimation(smallScale)
                            acceptFiller!!.animate().scaleX(1f).scaleY(1f).setDuration(50).start()

                            declineFiller!!.visibility = View.VISIBLE
                            declineTarget!!.visibility = View.VISIBLE
                            doorFiller!!.visibility = View.VISIBLE
                            doorTarget!!.visibility = View.VISIBLE

                            acceptText!!.visibility = View.VISIBLE

                            showPanels()
                        }

                        declineNewCallFab!!.alpha = 1f
                        declineText!!.alpha = 1f
                        openDoorText!!.alpha = 1f

                        v.performClick()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val eventCoords = Point(event.rawX.toInt(), event.rawY.toInt())
                        // The filler scale is twice the finger distance divided by the button
                        // height. For a 100 px button, a finger 50 px from centre (the button
                        // edge) gives 1.0, and 125 px gives 2.5, which matches the ring's grown
                        // size.
                        val dragScale =
                            (2 * sqrt(
                                (acceptTouchBounds.centerX() - eventCoords.x).toDouble()
                                    .pow(2.0)
                                        + (acceptTouchBounds.centerY() - eventCoords.y).toDouble()
                                    .pow(2.0)
                            ) / acceptTouchBounds.height()).toFloat()
                        acceptFiller!!.animate().scaleX(dragScale).scaleY(dragScale).setDuration(0)
                            .start()
                        // The 2.5 here must equal the 2.5 used by the grow animation, so the
                        // trigger fires exactly when the filler covers the ring.
                        if (dragScale >= 2.5)  // Keep threshold in sync with target animation
                        {
                            positiveTriggerTriggered = true

                            acceptFiller!!.clearAnimation()
                            acceptTarget!!.clearAnimation()

                            acceptFiller!!.visibility = View.INVISIBLE
                            acceptTarget!!.visibility = View.INVISIBLE

                            declineFiller!!.visibility = View.INVISIBLE
                            declineTarget!!.visibility = View.INVISIBLE

                            doorFiller!!.visibility = View.INVISIBLE
                            doorTarget!!.visibility = View.INVISIBLE

                            declineNewCallFab!!.visibility = View.INVISIBLE
                            openDoorFab!!.visibility = View.INVISIBLE

                            acceptText!!.visibility = View.INVISIBLE
                            declineText!!.visibility = View.INVISIBLE
                            openDoorText!!.visibility = View.INVISIBLE

                            val declineBounds = Rect()
                            declineFab!!.getGlobalVisibleRect(declineBounds)

                            // Slides the accept button horizontally to the decline button's centre
                            // while rotating it by 135 degrees. When that 600 ms animation ends,
                            // the new-call panel is swapped for the accepted-call panel.
                            acceptFab!!.animate()
                                .translationX((declineBounds.centerX() - acceptTouchBounds.centerX()).toFloat())
                                .rotationBy(90f + 45f)
                                .setDuration(600)
                                .withEndAction {
                                    panelCallNewLayout!!.visibility = View.GONE
                                    panelCallAcceptedLayout!!.visibility = View.VISIBLE
                                    acceptFab!!.visibility = View.GONE
                                }
                                .start()

                            // Called at the start of the slide, not when it ends, so acceptance
                            // does not wait for the animation.
                            acceptCall()
                        }
                    }
                }
                return true
            }
        })
        // Same drag geometry as the accept button, but the press step has no trigger guard.
        // Reaching 2.5x declines the call before acceptance, and declineCall finishes the screen.
        declineNewCallFab!!.setOnTouchListener(object : View.OnTouchListener {

            private var positiveTriggerTriggered = false
            private val declineTouchBounds = Rect()

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        v.getGlobalVisibleRect(declineTouchBounds)
                        val largeScale = ScaleAnimation(
                            1f,
                            2.5f,
                            1f,
                            2.5f,
                            Animation.RELATIVE_TO_SELF,
                            .5f,
                            Animation.RELATIVE_TO_SELF,
                            .5f
                        )
                        largeScale.setFillAfter(true)
                        largeScale.setDuration(300)
                        declineTarget!!.startAnimation(largeScale)
                        acceptFiller!!.visibility = View.INVISIBLE
                        acceptTarget!!.visibility = View.INVISIBLE
                        doorFiller!!.visibility = View.INVISIBLE
                        doorTarget!!.visibility = View.INVISIBLE

                        acceptFab!!.alpha = .3f
                        openDoorFab!!.alpha = .3f
                        openDoorText!!.alpha = .3f
                        acceptText!!.alpha = .3f

                        declineText!!.visibility = View.INVISIBLE

                        hidePanels()
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!positiveTriggerTriggered) {
                            val smallScale = ScaleAnimation(
                                2.5f,
                                1f,
                                2.5f,
                                1f,
                                Animation.RELATIVE_TO_SELF,
                                .5f,
                                Animation.RELATIVE_TO_SELF,
                                .5f
                            )
                            smallScale.setDuration(300)
                            declineTarget!!.startAnimation(smallScale)
                            declineFiller!!.animate().scaleX(1f).scaleY(1f).setDuration(50).start()

                            acceptFiller!!.visibility = View.VISIBLE
                            acceptTarget!!.visibility = View.VISIBLE
                            doorFiller!!.visibility = View.VISIBLE
                            doorTarget!!.visibility = View.VISIBLE

                            declineText!!.visibility = View.VISIBLE

                            showPanels()
                        }

                        acceptFab!!.alpha = 1f
                        acceptText!!.alpha = 1f
                        openDoorText!!.alpha = 1f

                        v.performClick()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val eventCoords = Point(event.rawX.toInt(), event.rawY.toInt())
                        val dragScale =
                            (2 * sqrt(
                                (declineTouchBounds.centerX() - eventCoords.x).toDouble()
                                    .pow(2.0)
                                        + (declineTouchBounds.centerY() - eventCoords.y).toDouble()
                                    .pow(2.0)
                            ) / declineTouchBounds.height()).toFloat()
                        declineFiller!!.animate().scaleX(dragScale).scaleY(dragScale).setDuration(0)
                            .start()
                        if (dragScale >= 2.5)  // Keep threshold in sync with target animation
                        {
                            positiveTriggerTriggered = true

                            declineFiller!!.clearAnimation()
                            declineTarget!!.clearAnimation()

                            declineFiller!!.visibility = View.GONE
                            declineTarget!!.visibility = View.GONE

                            declineCall(true)
                        }
                    }
                }
                return true
            }
        })

        openDoorFab!!.setOnTouchListener(OpenDoorTouchListener(this))

        // For a shared account with no SIP call yet and no full-screen-intent launch, the new-call
        // panel starts hidden. The IncomingCallEvent handler makes it visible.
        if (sharedAccount && SipManager.hasNoCall() && !ListenerService.isFullScreenIntent()) {
            val panelCallNew = findViewById<RelativeLayout?>(R.id.ll_panel_call_new)
            if (panelCallNew != null) {
                panelCallNew.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs setup at most once, only from WAIT and before any invite arrived. It is called from
     * onCreate, for non-shared accounts or launches from the notification accept button, and from
     * acceptCall otherwise.
     */
    private fun startIncomingFlow() {
        if (!incomingCallReceived && setupState == SetupState.WAIT) {
            setupState = SetupState.INITIALIZATION

            progressBar?.let {
                if (it.visibility == View.GONE) {
                    it.visibility = View.VISIBLE
                }
            }
            startCallSetup()
        }
    }

    /**
     * Prefers the intent's image URL and falls back to callDetails. The picture is cached in
     * memory only. When it loads, it becomes the caller picture, applied right away if the video
     * surface exists. CallGuidEvent calls this again when details change.
     */
    private fun loadCallerImage() {
        callerImageUrl = intent.getStringExtra(INTENT_EXTRA_CALLER_IMAGE_URL)
        if (TextUtils.isEmpty(callerImageUrl)) {
            callerImageUrl = callDetails?.imageUrl
        }
        if (!TextUtils.isEmpty(callerImageUrl)) {
            val preferences = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build()

            ImageLoader.getInstance().loadImage(
                callerImageUrl,
                preferences,
                object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(s: String?, view: View?, bitmap: Bitmap?) {
                        callerPreviewDrawable = BitmapDrawable(resources, bitmap)
                        if (incomingVideoSurface != null) {
                            updateCallerPreview()
                        }
                    }
                })
        }
    }

    /**
     * Builds the single main-thread Handler that drives every timed task. Each message is dropped
     * once the activity is finishing. Runnables posted with postDelayed bypass this callback, so
     * they still run after finish.
     */
    private fun initHandler() {
        if (handler == null) {
            handler = Handler(object : Handler.Callback {
                override fun handleMessage(msg: Message): Boolean {
                    if (isFinishing) return false

                    when (msg.what) {
                        // Posted 900 ms after onStop and removed in onStart. It therefore fires
                        // only if the screen stays stopped that long, and then ends the call
                        // (unless declined or the door was opened) and finishes.
                        HANDLER_MSG_WHAT_ON_STOP_HACK -> {
                            rm.stop()
                            if (!isFinishing) {
                                Logger.info("IncomingCallActivity/onStopHack: finish activity")
                                if (callState != CallResult.DECLINED
                                    && callState != CallResult.DECLINED_AFTER_ACCEPTED
                                    && callState != CallResult.OPENED_DOOR
                                ) {
                                    sendCallEnded()
                                }
                                finish()
                            }
                        }

                        // One cycle of the arrow animation. All six arrows are reset to
                        // transparent, then fade in pairwise at 0, 150 and 300 ms, decline arrows
                        // from the outside inward and accept arrows from the inside outward. The
                        // last fade schedules the next cycle 500 ms later, but only while the
                        // panels are visible and no cycle is already queued.
                        HANDLER_MSG_WHAT_UPDATE_SHARED -> {
                            if (panelsVisible && acceptArrowsLayout != null && declineArrowsLayout != null) {
                                acceptArrow1!!.alpha = 0f
                                acceptArrow2!!.alpha = 0f
                                acceptArrow3!!.alpha = 0f

                                declineArrow1!!.alpha = 0f
                                declineArrow2!!.alpha = 0f
                                declineArrow3!!.alpha = 0f

                                acceptArrowsLayout!!.visibility = View.VISIBLE
                                declineArrowsLayout!!.visibility = View.VISIBLE

                                declineArrow3!!.animate().alpha(1f).setDuration(150).start()
                                acceptArrow1!!.animate().alpha(1f).setDuration(150).start()

                                declineArrow2!!.animate().alpha(1f).setDuration(150).setStartDelay(
                                    150
                                ).start()
                                acceptArrow2!!.animate().alpha(1f).setDuration(150).setStartDelay(
                                    150
                                ).start()

                                declineArrow1!!.animate().alpha(1f).setDuration(150).setStartDelay(
                                    300
                                ).start()
                                acceptArrow3!!.animate()
                                    .alpha(1f)
                                    .setDuration(150)
                                    .setStartDelay(300)
                                    .withEndAction {
                                        if (panelsVisible && !handler!!.hasMessages(
                                                HANDLER_MSG_WHAT_UPDATE_SHARED
                                            )
                                        ) {
                                            handler!!.sendEmptyMessageDelayed(
                                                HANDLER_MSG_WHAT_UPDATE_SHARED,
                                                500
                                            )
                                        }
                                    }
                                    .start()
                            }
                        }

                        // Polls every 500 ms until more than 12 video packets have arrived. Then
                        // it reports score 400 (GOOD), which removes the caller picture, toggles
                        // the surface visibility, and stops polling. Until then, score 0 keeps the
                        // quality POOR.
                        HANDLER_MSG_WHAT_VIDEO_STATUS -> {
                            val videoPackets = SipManager.getReceivedVideoPackets()
                            Logger.info(TAG, "received video packets $videoPackets")

                            if (videoPackets > 12) {
                                applyVideoLayoutAndQuality(400f)
                                incomingVideoSurface?.visibility = View.INVISIBLE
                                incomingVideoSurface?.visibility = View.VISIBLE
                            } else {
                                applyVideoLayoutAndQuality(0f)
                                if (!handler!!.hasMessages(HANDLER_MSG_WHAT_VIDEO_STATUS)) {
                                    handler!!.sendEmptyMessageDelayed(
                                        HANDLER_MSG_WHAT_VIDEO_STATUS,
                                        500
                                    )
                                }
                            }
                        }

                        // For example, previewSeconds 75 gives minutes 1 and seconds 15, displayed
                        // as "01:15". The message reschedules itself every second until
                        // checkRatingPrompt removes it or the activity finishes.
                        HANDLER_MSG_WHAT_PREVIEW_TIMER -> {
                            previewSeconds++
                            val minutes = previewSeconds / 60
                            val seconds = previewSeconds - minutes * 60
                            timerView!!.text = String.format(Locale.US, "%02d:%02d", minutes, seconds)
                            handler!!.sendEmptyMessageDelayed(HANDLER_MSG_WHAT_PREVIEW_TIMER, 1000)
                        }

                        // Fires 10 s after sendActiveCommand unless the IncomingCallEvent handler
                        // removed it. If there is still no SIP call, a feedback report is filed
                        // and the fallback screen opens with the panel data and reason "timeout".
                        // NO_HISTORY keeps that screen out of the back stack.
                        HANDLER_MSG_WHAT_CANCEL_ACTIVE_STATE -> {
                            if (SipManager.hasNoCall()) {

                                FeedbackReporter.report(
                                    this@IncomingCallActivity,
                                    "Call was not answered during 10 sec",
                                    FeedbackReporter.FeedbackType.CALL
                                )

                                val visitorType =
                                    Call.NotificationType.getVisitorType(callDetails?.notificationType)
                                val intent = Intent(
                                    this@IncomingCallActivity,
                                    GracefulDegradationActivity::class.java
                                )
                                intent.putExtra(
                                    "bundle_key_caller_preview",
                                    callerImageUrl
                                )
                                intent.putExtra(
                                    "bundle_key_panel_id",
                                    callDetails?.panelId
                                )
                                intent.putExtra(
                                    "bundle_key_visitor_type",
                                    visitorType
                                )
                                intent.putExtra(
                                    "bundle_key_panel_name",
                                    callDetails?.panelName
                                )
                                intent.putExtra(
                                    "bundle_key_reason",
                                    "timeout"
                                )
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                                if (!isFinishing) {
                                    startActivity(intent)
                                }

                                finish()
                            }
                        }
                        HANDLER_MSG_WHAT_CHECK_SIP_STATE -> checkSipState()
                    }
                    return false
                }
            })
        }
    }

    /**
     * applyVideoLayout casts the incoming surface's layout params without a null check, so the
     * incoming surface must exist in the layout.
     */
    private fun initVideoViews() {
        progressBar = findViewById(R.id.progressBar)
        incomingVideoSurface = findViewById(R.id.video_surface_incoming)
        outgoingVideoSurface = findViewById(R.id.video_surface_outgoing)
        applyVideoLayout(true)
        incomingVideoSurface?.holder?.addCallback(incomingVideoCallbackHolder)
        outgoingVideoSurface?.holder?.addCallback(outgoingVideoCallbackHolder)
    }

    /**
     * Turns acceptSipCall's result into setup state. Success starts video polling, finishes at
     * once if the call ended during setup, and shows the self-preview if the camera is on. Failure
     * sets ERROR and finishes, unless the screen is already finishing, in which case the state is
     * left as it was.
     */
    private fun onSipCallAccepted(success: Boolean) {
        Logger.info(TAG, "onSipCallAccepted successful=$success")
        if (success) {
            setupState = SetupState.FINISHED
            if (handler != null && !handler!!.hasMessages(HANDLER_MSG_WHAT_VIDEO_STATUS)) {
                handler!!.sendEmptyMessageDelayed(HANDLER_MSG_WHAT_VIDEO_STATUS, 500)
            }
            if (SipManager.isCallEnded() && !isFinishing) {
                finish()
            }
            if (cameraEnabled && outgoingVideoSurface != null) {
                outgoingVideoSurface!!.visibility = View.VISIBLE
            }
            if (sharedAccount && ListenerService.isFullScreenIntent()) {
                incomingVideoSurface?.visibility = View.GONE
                incomingVideoSurface?.visibility = View.VISIBLE
            }
        } else {
            if (isFinishing) return

            setupState = SetupState.ERROR
            if (!isFinishing) {
                finish()
            }
        }
    }

    /**
     * Reached by clicking either door button. sendOpenDoor may finish the screen first, and the
     * rating check runs afterwards either way.
     */
    private fun openDoor() {
        Logger.info("IncomingCallActivityonClick: ", "open_door")
        sendOpenDoor()
        checkRatingPrompt()
        doorView!!.setBackgroundResource(R.drawable.button_wide_caller_preview_pressed)
    }

    private fun cancelNotifications() {
        for (guid in guids) {
            CallNotifier.cancelNotification(this, guid)
        }
    }

    /**
     * Sent at most once per instance. The panel id falls back to -1 when details are missing.
     */
    private fun sendCallAccepted() {
        if (callAcceptSent) {
            Logger.debug("IncomingCallActivity/send_call_accepted:", "Ignore. The message has been already sent")
            return
        }
        callAcceptSent = true
        CallCommandSender.send(
            this,
            CallCommandSender.Command.call_accepted,
            cameraEnabled,
            micEnabled,
            callGuid,
            callDetails?.panelId ?: -1L
        )
    }

    /**
     * Sends nothing after a SIP disconnect, or when the call was both confirmed and accepted.
     * Every other combination sends call_ended. urgent is true only from onDestroy's branch that
     * also terminates the current SIP call.
     */
    private fun sendCallEnded(urgent: Boolean = false) {
        if (!disconnected && (!callConfirmed || !accepted)) {
            CallCommandSender.send(
                this,
                CallCommandSender.Command.call_ended,
                cameraEnabled,
                micEnabled,
                callGuid,
                callDetails?.panelId ?: -1L,
                urgent
            )
        }
    }

    /**
     * Tells the panel the app is active, then arms the 10 s CANCEL_ACTIVE_STATE timeout. It is
     * called on the registered path of startCallSetup and when SIP reports a 200 OK connection.
     */
    private fun sendActiveCommand() {
        Logger.info(TAG, "Sent is active command to the panel " + callDetails?.panelId)
        if (!isFinishing) {
            CallCommandSender.send(
                this,
                CallCommandSender.Command.elnorel_is_active_notification,
                cameraEnabled,
                micEnabled,
                callGuid,
                callDetails?.panelId ?: -1L,
                true
            )
            handler?.sendEmptyMessageDelayed(HANDLER_MSG_WHAT_CANCEL_ACTIVE_STATE, 10000)
        } else {
            Logger.info(TAG, "Activity has been finished (or finishing)")
        }
    }

    /**
     * Idempotent through OPENED_DOOR. The toast is raised 90 dp from the top only after
     * acceptance; in preview it uses the default position. The screen finishes right away only if
     * no SIP invite has arrived. Otherwise it stays, and the call ends through SIP state events.
     */
    private fun sendOpenDoor() {
        if (callState == CallResult.OPENED_DOOR) {
            return
        }
        rm.stop()
        if (!isFinishing && callState != CallResult.OPENED_DOOR) {
            val toast = Toast.makeText(this, R.string.incoming_call_activity_door_was_opened, Toast.LENGTH_LONG)
            if (accepted) {
                toast.setGravity(Gravity.TOP, 0, DimensionUtils.dpToPx(this, 90))
            }
            val toastText = toast.view?.findViewById<TextView?>(android.R.id.message)
            toastText?.setGravity(Gravity.CENTER)
            toast.show()
        }
        callState = CallResult.OPENED_DOOR
        CallCommandSender.send(
            this,
            CallCommandSender.Command.open_door,
            cameraEnabled,
            micEnabled,
            callGuid,
            callDetails?.panelId ?: -1L
        )
        if (!incomingCallReceived && !isFinishing) {
            finish()
        }
        val bundle = Bundle()
        bundle.putString("method", if (accepted) "accepted" else "preview")
        ElnoRelApplication.getAnalytics().logEvent("open_door", bundle)
    }

    /**
     * Replays the current invite state once, through the same handler EventBus uses. It is skipped
     * while an ON_STOP_HACK message is pending, and sipStatePending then stays true so the next
     * onResume retries. A missing SipManager instance defaults to EARLY, which no branch of that
     * handler acts on; NULL is only logged.
     */
    private fun checkSipState() {
        if (sipStatePending) {
            val currentHandler = handler
            if (currentHandler != null && !currentHandler.hasMessages(HANDLER_MSG_WHAT_ON_STOP_HACK)) {
                sipStatePending = false
                val inviteState = SipManager.getInstance(this)?.getCallState()
                    ?: pjsip_inv_state.PJSIP_INV_STATE_EARLY
                if (inviteState == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
                    Logger.info(TAG, "No current call")
                } else {
                    onSystemEvent(CallStateEvent(inviteState, callDetails?.panelSip))
                }
            }
        }
    }

    /**
     * Full screen gives the surface the display height and a 4:3 width centred by equal side
     * margins. For example, a 2340x1080 landscape display gives 1440 px of width and 450 px
     * margins. A 1080x2340 portrait display gives margins of -1020, so the sides overflow the
     * screen. The small mode uses height = width * 3 / 4, for example 810 px for a 1080 px width.
     */
    private fun applyVideoLayout(fullScreen: Boolean) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        if (width > 0) {
            val params = incomingVideoSurface?.layoutParams as RelativeLayout.LayoutParams
            if (fullScreen) {
                params.height = height
                val padding = (width - height * 4 / 3) / 2
                params.setMargins(padding, 0, padding, 0)
                incomingVideoSurface?.layoutParams = params
                Logger.info(
                    "IncomingCallActivity/initVideoViews: ",
                    String.format(
                        Locale.US,
                        "set video view height to: %d, width: %d, padding: %d, fullScreen: %b",
                        params.height,
                        width,
                        padding,
                        fullScreen
                    )
                )
                fixZOrder()
            } else {
                params.height = width * 3 / 4
                params.setMargins(0, 0, 0, 0)
                incomingVideoSurface?.layoutParams = params
                Logger.info(
                    "IncomingCallActivity/initVideoViews: ",
                    String.format(
                        Locale.US,
                        "set video view height to: %d, width: %d, fullScreen: %b",
                        incomingVideoSurface?.layoutParams?.height ?: 0,
                        width,
                        fullScreen
                    )
                )
            }
        }
    }

    /**
     * DELIVERY and VISITOR get their own wording, and any other type falls back to the default
     * wording with the visitor word. A null type leaves the text unchanged.
     */
    private fun updateVisitorText() {
        if (visitorTypeView != null) {
            val type = notificationType
            if (type != null) {
                when (type) {
                    Call.NotificationType.DELIVERY -> {
                        visitorTypeView?.text = getString(
                            R.string.incoming_call_activity_delivery_you_have_a_,
                            getString(R.string.incoming_call_activity_init_value_delivery_cap)
                        )
                        return
                    }

                    Call.NotificationType.VISITOR -> {
                        visitorTypeView?.text = getString(
                            R.string.incoming_call_activity_visitor_you_have_a_,
                            getString(R.string.incoming_call_activity_init_value_visitor_cap)
                        )
                        return
                    }

                    else -> {}
                }
                visitorTypeView?.text = getString(
                    R.string.incoming_call_activity_default_you_have_a_,
                    getString(R.string.incoming_call_activity_init_value_visitor_cap)
                )
            }
        }
    }

    /**
     * Restarts the arrow loop only when the panels go from hidden to visible, which avoids
     * queueing a second loop.
     */
    private fun showPanels() {
        if (!panelsVisible) {
            panelsVisible = true
            startArrowAnimation()
        }
    }

    /**
     * OKAY and GOOD remove the caller picture and the progress bar. POOR and WAIT lay the loaded
     * picture over the surface once, with the progress bar unless this is a full-screen-intent
     * launch not yet accepted. The first time, this only marks videoWasShown. A later reappearance
     * after setup finished shows a poor-connection toast: for example WAIT, then GOOD, then POOR
     * again.
     */
    private fun updateCallerPreview() {
        val quality = connectionQuality
        if (quality != ConnectionQuality.POOR && quality != ConnectionQuality.WAIT) {
            if (callerPreviewShown) {
                progressBar?.visibility = View.GONE
                incomingVideoSurface?.setBackgroundResource(android.R.color.transparent)
                callerPreviewShown = false
                Logger.info(TAG, "hide caller preview")
            } else {
                progressBar?.visibility = View.GONE
            }
        } else {
            val drawable = callerPreviewDrawable
            if (drawable != null && !callerPreviewShown) {
                incomingVideoSurface?.background = drawable
                if (!ListenerService.isFullScreenIntent() || accepted) {
                    progressBar?.visibility = View.VISIBLE
                }
                if (videoWasShown && setupState == SetupState.FINISHED) {
                    val toast = Toast.makeText(
                        this,
                        R.string.incoming_call_activity_poor_connection_video_streaming_disabled,
                        Toast.LENGTH_SHORT
                    )
                    toast.setGravity(Gravity.TOP, 0, DimensionUtils.dpToPx(this, 90))
                    val toastText = toast.view?.findViewById<TextView?>(android.R.id.message)
                    toastText?.setGravity(Gravity.CENTER)
                    toast.show()
                } else {
                    videoWasShown = true
                }
                callerPreviewShown = true
            }
        }
    }

    /**
     * With an image URL, the missed-call notification is posted from the image-load completion
     * callback with the bitmap. Without one, it is posted immediately with no bitmap. elsewhere
     * marks a call taken on another device.
     */
    private fun showMissedCallNotification(elsewhere: Boolean = false) {
        if (!TextUtils.isEmpty(callerImageUrl)) {
            ImageLoader.getInstance().loadImage(callerImageUrl, object : SimpleImageLoadingListener() {
                override fun onLoadingComplete(s: String?, view: View?, bitmap: Bitmap?) {
                    NotificationManager.showMissedCall(
                        this@IncomingCallActivity,
                        bitmap,
                        panelName,
                        elsewhere,
                        callGuid
                    )
                }
            })
        } else {
            NotificationManager.showMissedCall(this, null, panelName, elsewhere, callGuid)
        }
    }

    /**
     * Records the door opening. If a rating prompt is due, it is shown, the screen is kept open
     * past a SIP disconnect, and the call timer is stopped.
     */
    private fun checkRatingPrompt() {
        RatingPrompt.registerDoorOpened()
        keepOpenAfterDisconnect = RatingPrompt.shouldShow()
        if (keepOpenAfterDisconnect) {
            RatingPrompt.show(supportFragmentManager, true)
            handler?.removeMessages(HANDLER_MSG_WHAT_PREVIEW_TIMER)
        }
    }

    /**
     * Any ringer mode other than normal, such as vibrate or silent, forces the speaker off. It
     * also sets silentRinger, which blocks later automatic switches back to speaker.
     */
    private fun disableSpeakerForSilentRinger() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        if (audioManager != null && audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            silentRinger = true
            SipManager.setSpeakerphone(false)
            speakerView!!.setImageResource(R.drawable.button_speaker)
            speakerEnabled = false
        }
    }

    /**
     * Three cases. If SIP is registered, the active command is sent and any pending invite is
     * answered. If the core exists but is not registered, registration starts, and
     * SipRegisteredEvent re-enters this method. Without a core, only a pending-call deadline 34 s
     * ahead is recorded.
     */
    private fun startCallSetup() {
        AppService.start()
        if (SipManager.isRegistered()) {
            sendActiveCommand()
            if (SipManager.hasIncomingCall()) {
                onSipCallAccepted(acceptSipCall())
            }
        } else if (SipManager.isCoreCreated()) {
            try {
                SipManager.peekInstance()?.register()
            } catch (e: IllegalStateException) {
                // Any IllegalStateException from register is caught here, and only the
                // missing-username message is logged.
                if (e.message == "Cannot get sip username") {
                    Logger.error(TAG, "Ignore creating SIP manager because SIP username has not defined yet")
                }
            }
        } else {
            SipManager.setPendingCallDeadline(System.currentTimeMillis() + 34000)
        }
    }

    /**
     * Queues a cycle only if none is pending, so repeated calls never run two loops at once. It
     * needs handler already created.
     */
    private fun startArrowAnimation() {
        if (!handler!!.hasMessages(HANDLER_MSG_WHAT_UPDATE_SHARED)) {
            handler!!.sendEmptyMessageDelayed(HANDLER_MSG_WHAT_UPDATE_SHARED, 0)
        }
    }

    /**
     * Hiding stops the loop, because the next UPDATE_SHARED message checks panelsVisible before
     * animating.
     */
    private fun hidePanels() {
        panelsVisible = false
        if (acceptArrowsLayout != null && declineArrowsLayout != null) {
            acceptArrowsLayout!!.visibility = View.INVISIBLE
            declineArrowsLayout!!.visibility = View.INVISIBLE
        }
    }

    /**
     * For shared accounts, Back is ignored unless the new-call panel is present and visible.
     */
    override fun onBackPressed() {
        Logger.info(TAG, "onBackPressed")
        if (sharedAccount) {
            val res = findViewById<RelativeLayout?>(R.id.ll_panel_call_new)
            if (res == null || res.visibility != View.VISIBLE) {
                return
            }
        }

        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_door,
            R.id.tv_door_new_call -> openDoor()

            R.id.fab_decline -> declineCall(false)
            // The flag flips on every click, but the surface, the icon, the preview and the
            // toggle_camera command change only once setup is FINISHED and the call has not ended.
            R.id.iv_camera_switch -> {
                Logger.info("IncomingCallActivityonClick: ", "set camera enable: " + !cameraEnabled)
                cameraEnabled = !cameraEnabled

                if (!SipManager.isCallEnded() && setupState == SetupState.FINISHED) {
                    outgoingVideoSurface!!.visibility =
                            if (!cameraEnabled) View.INVISIBLE else View.VISIBLE
                    cameraSwitchView!!.setImageResource(if (cameraEnabled) R.drawable.button_camera_active else R.drawable.button_camera)
                    outgoingVideoCallbackHolder.setCameraEnabled(cameraEnabled)
                    val holder = outgoingVideoSurface!!.holder
                    outgoingVideoCallbackHolder.startPreview(holder)

                    CallCommandSender.send(
                        this,
                        CallCommandSender.Command.toggle_camera,
                        cameraEnabled,
                        micEnabled,
                        callGuid,
                        callDetails?.panelId ?: -1L
                    )
                    ElnoRelApplication.getAnalytics().logEvent("call_video", null)
                }
            }

            // The icon follows the flag at once. SipManager and the panel only learn the new state
            // once setup is FINISHED; before that, acceptSipCall applies micEnabled. The command
            // sent carries both the camera and mic flags.
            R.id.iv_mic_switch -> {
                Logger.info("IncomingCallActivityonClick: ", "set microphone enable: " + !micEnabled)
                micEnabled = !micEnabled
                micSwitchView!!.setImageResource(if (micEnabled) R.drawable.button_mic else R.drawable.button_mic_active)
                if (setupState == SetupState.FINISHED) {
                    SipManager.setMicrophoneMuted(!micEnabled)
                    CallCommandSender.send(
                        this,
                        CallCommandSender.Command.toggle_camera,
                        cameraEnabled,
                        micEnabled,
                        callGuid,
                        callDetails?.panelId ?: -1L
                    )
                }
                ElnoRelApplication.getAnalytics().logEvent("call_mute", null)
            }

            // The icon follows the flag at once. SipManager is told only once setup is FINISHED;
            // earlier, acceptSipCall applies speakerEnabled.
            R.id.iv_speaker -> {
                speakerEnabled = !speakerEnabled
                Logger.info("IncomingCallActivityonClick: ", "set speakerphone enable: " + speakerEnabled)
                speakerView!!.setImageResource(if (speakerEnabled) R.drawable.button_speaker_active else R.drawable.button_speaker)
                if (setupState == SetupState.FINISHED) {
                    SipManager.setSpeakerphone(speakerEnabled)
                }
                ElnoRelApplication.getAnalytics().logEvent("call_speaker", null)
            }

            R.id.iv_switch_video_size -> {
                Logger.info("IncomingCallActivity/onClick: ", "resize video")
                videoFullScreen = !videoFullScreen
                applyVideoLayout(videoFullScreen)
            }
        }
    }

    /**
     * Pushes the current display rotation to SipManager, if it exists, for video orientation.
     * acceptSipCall and the media-state handler call this directly as well as the system.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val wm = getSystemService(WINDOW_SERVICE) as WindowManager?
        if (wm != null) {
            val display = wm.defaultDisplay
            val rotationNow = display.rotation
            SipManager.peekInstance()?.setRotation(rotationNow)
        }
    }

    /**
     * Every early exit calls super.onCreate before finish, because Android requires super.onCreate
     * even when the activity closes at once. Past the checks, views are found first, then
     * listeners and the handler are set up, and receivers are registered last. Setup starts
     * immediately only for non-shared accounts or launches from the notification accept button.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug(TAG, "Notification guid: " + intent.getStringExtra("guid") + ", selected: " + CallNotifier.getSelectedGuid())
        callGuid = if (intent.hasExtra("guid")) intent.getStringExtra("guid") else CallNotifier.getSelectedGuid()
        Logger.info(TAG, "Call guid: $callGuid")

        if (callGuid == null) {
            Logger.error(TAG, "No call guid")
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        val callStatus = CallNotifier.getStatus(callGuid!!)
        // Only INITIALIZING and CONNECTING_SIP get past this gate. Every other status exits, and
        // CONNECTING_SIP continues with an error log.
        if (callStatus !== CallStatus.INITIALIZING) {
            if (callStatus !== CallStatus.CONNECTING_SIP || callStatus === CallStatus.CANCELED) {
                Logger.error(
                    TAG, "Call status is not INITIALIZING for guid: " + callGuid + ", " +
                            "status: " + CallNotifier.getStatus(
                        callGuid!!
                    )
                )
                super.onCreate(savedInstanceState)
                finish()
                return
            }
            Logger.error(
                TAG, "Call status is not INITIALIZING for guid: " + callGuid + ", " +
                        "status: " + CallNotifier.getStatus(
                    callGuid!!
                )
            )
        }

        if (!PermissionChecker().hasPermissions(this)) {
            Logger.error(TAG, "Permissions were not granted")
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        // The guid is selected before its details are read, and a null result exits before any
        // view is created.
        CallNotifier.selectGuid(callGuid)
        callDetails = CallNotifier.getDetails(callGuid!!)
        if (callDetails == null) {
            Logger.error(TAG, "No call details")
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        // rm is assigned only past all early exits, which is why onStop and onDestroy check
        // ::rm.isInitialized first.
        rm = RingtoneController(this)

        if (intent.hasExtra("is_full_screen_intent") && !ListenerService.isFullScreenIntent()) {
            ListenerService.setFullScreenIntent(true)
        }
        Logger.info(TAG, "Panel sip: " + callDetails?.panelSip)
        NotificationManager.cancelCallNotifications(this, callGuid)
        NotificationManager.cancelAlarmJobs(this, callGuid)
        NotificationManager.fireAlarmJobs(this, null, false)

        CallCommandSender.onCallOpened(callGuid)

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Interactive state is used on KITKAT_WATCH and later, isScreenOn on older versions. The
        // lock result below is only logged.
        val isScreenOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && powerManager.isInteractive ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && powerManager.isScreenOn) true else false

        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val isScreenLocked = keyguardManager.inKeyguardRestrictedInputMode() ||
                !keyguardManager.isKeyguardSecure && !isScreenOn

        Logger.info(TAG, "Screen is locked: $isScreenLocked, screen on: $isScreenOn")

        // Published before the views are set up, so the static queries in the companion see this
        // instance from here until onDestroy clears it.
        currentActivity = WeakReference(this)
        // Lets the call screen appear over the lock screen, wake the display and keep it on for
        // the whole call.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = ContextCompat.getColor(this@IncomingCallActivity, android.R.color.black)
            }
        }
        setContentView(R.layout.activity_incoming_call)
        Logger.info("\n================== ", TAG + "/onCreate", " ==================\n")

        panelCallNewLayout = findViewById(R.id.ll_panel_call_new)
        panelCallAcceptedLayout = findViewById(R.id.ll_panel_call_accepted)

        declineFab = findViewById(R.id.fab_decline)
        declineNewCallFab = findViewById(R.id.fab_decline_new_call)

        cameraSwitchView = findViewById(R.id.iv_camera_switch)
        micSwitchView = findViewById(R.id.iv_mic_switch)

        speakerView = findViewById(R.id.iv_speaker)

        doorView = findViewById(R.id.tv_door)

        openDoorFab = findViewById(R.id.fab_open_door)
        videoSizeSwitch = findViewById(R.id.iv_switch_video_size)

        acceptFab = findViewById(R.id.fab_accept)

        acceptText = findViewById(R.id.tv_accept)
        declineText = findViewById(R.id.tv_decline)

        openDoorText = findViewById(R.id.tv_open_door)

        timerView = findViewById(R.id.tv_timer)
        visitorTypeView = findViewById(R.id.tv_visitor_type)
        panelNameView = findViewById(R.id.tv_panel_name)

        // Posted so it runs after the first layout pass. rm.start() is skipped if the user already
        // acted or the screen is finishing by then.
        timerView?.post { if (!isFinishing() && callState == CallResult.STARTED) rm.start() }

        // The intent extra wins, then the details' type name, then an empty string. An empty value
        // leaves the visitor text untouched.
        val intentType: String = if (intent.hasExtra(
            PARCEL_VISITOR_TYPE)
        ) intent.getStringExtra(PARCEL_VISITOR_TYPE)!! else callDetails?.notificationType?.name ?: ""

        if (!TextUtils.isEmpty(intentType)) {
            notificationType = Call.NotificationType.valueOf(intentType)
            updateVisitorText()
        } else {
            notificationType = callDetails?.notificationType
        }

        // Falls back to the front-door string when neither the intent nor the details provide a
        // panel name.
        panelName = if (intent.hasExtra(INTENT_EXTRA_PANEL_NAME)) {
            intent.getStringExtra(INTENT_EXTRA_PANEL_NAME)
        } else {
            callDetails?.let { it.panelName ?: getString(R.string.incoming_call_activity_front_door) } ?: getString(R.string.incoming_call_activity_front_door)
        }
        panelNameView?.text = panelName

        declineFab!!.setOnClickListener(this)
        declineNewCallFab!!.setOnClickListener(this)
        cameraSwitchView!!.setOnClickListener(this)
        micSwitchView!!.setOnClickListener(this)
        speakerView!!.setOnClickListener(this)
        doorView!!.setOnClickListener(this)
        videoSizeSwitch!!.setOnClickListener(this)

        // Must be read before initTouchTargets and the start-flow check below, both of which
        // branch on it.
        sharedAccount = AccountPreferences.isSharedAccount(this)
        Logger.info("IncomingCallActivity/onCreate:", "Is shared account: $sharedAccount")

        // Order matters here. The silent-ringer check needs speakerView, and initHandler must
        // precede initTouchTargets because its arrow animation uses handler!!.
        disableSpeakerForSilentRinger()
        initHandler()
        initTouchTargets()
        initVideoViews()
        loadCallerImage()
        EventBus.getDefault().register(this)

        super.onCreate(savedInstanceState)
        // These registrations happen only on the full path. onDestroy uses acceptFab being
        // non-null to tell that this point was reached.
        registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registerReceiver(phoneStateReceiver, IntentFilter("android.intent.action.PHONE_STATE"))
        var filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(screenReceiver, filter)

        if (ListenerService.isFullScreenIntent()) {
            if (progressBar != null) {
                progressBar!!.visibility = View.GONE
            }
        }

        openedFromNotification = intent.getBooleanExtra("notification_opened", false)
        Logger.info("IncomingCallActivity/onCreate:", "Notification accept button clicked: $openedFromNotification")

        //Start incoming flow
        if (!sharedAccount || openedFromNotification) {
            startIncomingFlow()
        }
    }


    /**
     * Runs on every exit, including the early ones in onCreate. The global microphone mute is
     * cleared. call_ended goes out unless the user declined, opened the door, or the call was
     * taken elsewhere. Only the instance still published in currentActivity may terminate the SIP
     * call.
     */
    override fun onDestroy() {
        Logger.info("\n================== ", TAG + "/onDestroy", " ==================\n")
        SipManager.setMicrophoneMuted(false)
        EventBus.getDefault().unregister(this)
        // acceptFab is set only after every onCreate early exit, so it doubles as the signal that
        // the receivers were registered.
        if (acceptFab != null) {
            unregisterReceiver(headsetReceiver)
            unregisterReceiver(networkReceiver)
            unregisterReceiver(phoneStateReceiver)
            unregisterReceiver(screenReceiver)
        }

        if (callState != CallResult.DECLINED && callState != CallResult.DECLINED_AFTER_ACCEPTED
            && callState != CallResult.OPENED_DOOR
        ) {
            if (!answeredElsewhere) {
                sendCallEnded()
            }
        }

        val reference = currentActivity
        if (reference != null && this === reference.get()) {
            currentActivity = null

            // An accepted call is terminated locally. A call from this panel that finished setup
            // is also reported urgently and its status set to CANCELED.
            if (callState == CallResult.ACCEPTED || callState == CallResult.DECLINED_AFTER_ACCEPTED) {
                SipManager.terminateCall()
            }
            val currentCallAddress = SipManager.getCurrentCall()?.remoteAddress
            if (currentCallAddress != null) {
                val panelSip = callDetails?.panelSip
                if (panelSip != null && panelSip == currentCallAddress
                    && setupState === SetupState.FINISHED
                ) {
                    sendCallEnded(true)
                    SipManager.terminateCall()
                    Logger.debug(TAG, "terminate current call, set status to canceled")
                    callDetails?.setStatus(CallStatus.CANCELED)
                }
            }
        }

        incomingVideoSurface = null
        outgoingVideoSurface = null

        val bundle = Bundle()
        // For example, a 40 s lifetime with previewSeconds 25 reports duration 40 and
        // preview_duration 15.
        val duration = ((System.currentTimeMillis() - startTime) / 1000).toInt()
        bundle.putInt("duration", duration)
        bundle.putInt("preview_duration", duration - previewSeconds)
        bundle.putString("visitor_type", notificationType?.toString()?.lowercase(Locale.getDefault()))
        bundle.putString("type", if (sharedAccount) "ma" else "regular")
        ElnoRelApplication.getAnalytics().logEvent("call", bundle)

        if (::rm.isInitialized) {
            rm.stop()
        }

        super.onDestroy()
        val currentHandler = handler

        // Notification cancellation is delayed 700 ms through postDelayed. That runnable bypasses
        // the handler callback's finishing check, so it still runs after destruction.
        if (currentHandler != null) {
            currentHandler.postDelayed({ cancelNotifications() }, 700)
        } else {
            cancelNotifications()
        }
    }

    /**
     * Volume keys trigger rm.stop() and still fall through to default handling, so the volume
     * changes as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> rm.stop()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A new launch that arrives while this screen is finishing is replayed with startActivity, so
     * it gets a fresh instance. Otherwise the new intent is only logged and the current call
     * stays.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (isFinishing()) {
            Logger.warn("IncomingCallActivity/onNewIntent", "Activity is finishing...")
            startActivity(intent)
        } else {
            Logger.info(
                "IncomingCallActivity/start",
                "Activity is already opened: " + isFinishing() + ", service: " + AppService.isInstantiated()
            )
        }
    }

    /**
     * Cancels a pending SIP state replay so it only runs while the screen is in the foreground.
     */
    override fun onPause() {
        super.onPause()

        Logger.info("IncomingCallActivity/onPause", "")
        handler?.removeMessages(HANDLER_MSG_WHAT_CHECK_SIP_STATE)
    }

    override fun onResume() {
        super.onResume()

        Logger.info("IncomingCallActivity/onResume", "")
        // The replay runs 900 ms after resuming and is removed again in onPause. checkSipState
        // also needs no ON_STOP_HACK pending.
        handler?.sendEmptyMessageDelayed(HANDLER_MSG_WHAT_CHECK_SIP_STATE, 900)

        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Incoming call screen", null)
    }

    override fun onStart() {
        super.onStart()

        Logger.info("IncomingCallActivity/onStart:")
        // Returning to the foreground within 900 ms cancels the delayed end-and-finish queued by
        // onStop.
        handler?.removeMessages(HANDLER_MSG_WHAT_ON_STOP_HACK)
    }

    override fun onStop() {
        super.onStop()

        Logger.info("IncomingCallActivity/onStop: isFinishing: $isFinishing")
        // Ends the call and finishes if the screen stays invisible for 900 ms. onStart cancels
        // this when the user comes back in time.
        handler?.sendEmptyMessageDelayed(HANDLER_MSG_WHAT_ON_STOP_HACK, 900)

        if (isFinishing) {
            if (::rm.isInitialized) {
                rm.stop()
            }
        }
    }

    /**
     * Other guids are ignored. For this call, the picture URL and visitor type are read again from
     * callDetails and the text is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(e: CallGuidEvent) {
        if (e.guid != callGuid) {
            return
        }

        loadCallerImage()
        notificationType = callDetails?.notificationType
        updateVisitorText()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        Logger.info(TAG, "onUserLeaveHint [HOME BUTTON]")
    }

    /**
     * Waits 300 ms and finishes only if the app is still in the background then, so brief
     * transitions do not close the call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(e: AppBackgroundEvent) {
        handler?.postDelayed({
            if (!isFinishing && !AppLifecycleListener.isInForeground()) {
                Logger.info(TAG, "wendToBG, finish call activity")
                finish()
            }
        }, 300)
    }

    /**
     * Re-runs setup on each registration, now taking the registered branch. This does not check
     * setupState, so it can run while a shared account still waits in preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(sipRegisteredEvent: SipRegisteredEvent) {
        if (!isFinishing) {
            startCallSetup()
        }
    }

    /**
     * For a shared account launched by full-screen intent, an invite from this panel before any
     * user action and not from the notification is treated as answered elsewhere. Otherwise a
     * matching invite is answered into preview, or into audio if already accepted. Any invite
     * cancels the 10 s timeout and reveals the new-call panel for shared accounts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(e: IncomingCallEvent) {
        Logger.info(TAG, "NotifyIncomingCall")

        if (sharedAccount && ListenerService.isFullScreenIntent()
            && callState === CallResult.STARTED && !openedFromNotification
        ) {
            val panelSip = e.callInfo.remoteAddress
            val currentCallAddress = callDetails?.panelSip

            if (panelSip == currentCallAddress) {
                Logger.info(TAG, "Someone else answered")
                showMissedCallNotification(true)
                answeredElsewhere = true
                if (!isFinishing) {
                    finish()
                }
                return
            }
        }

        val panelSip = e.callInfo.remoteAddress
        val currentCallAddress = callDetails?.panelSip
        if (panelSip == (currentCallAddress ?: null)) {
            incomingCallReceived = true
            onSipCallAccepted(acceptSipCall())

        }
        handler?.removeMessages(HANDLER_MSG_WHAT_CANCEL_ACTIVE_STATE)
        if (sharedAccount) {
            val res = findViewById<RelativeLayout?>(R.id.ll_panel_call_new)
            if (res != null) {
                res.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Ignored once the SIP invite arrived or for other guids. REJECTED, CANCELED and
     * TIMEOUT_ONLINE_SIGNAL post a missed call and finish. CONNECTING_SIP on a shared account not
     * yet accepted counts as taken elsewhere, unless the screen came only from the notification
     * accept button. OPEN_DOOR finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(e: CallStatusEvent) {
        if (incomingCallReceived || e.guid != callGuid) {
            return
        }

        Logger.info(TAG, "NewCallStatus " + e.status)

        when (e.status) {
            CallStatus.REJECTED,
            CallStatus.CANCELED,
            CallStatus.TIMEOUT_ONLINE_SIGNAL -> {
                showMissedCallNotification()
                if (!isFinishing) {
                    finish()
                }
            }

            CallStatus.CONNECTING_SIP -> {
                // answeredElsewhere is set before finish so onDestroy does not send call_ended for
                // a call another device took.
                if (sharedAccount && !accepted) {
                    if (intent.hasExtra("is_full_screen_intent") || !openedFromNotification) {
                        Logger.info(TAG, "finish call because of status " + e.status)
                        answeredElsewhere = true
                        showMissedCallNotification(true)
                        if (!isFinishing) {
                            finish()
                        }
                    }
                }
            }

            CallStatus.OPEN_DOOR -> if (!isFinishing) {
                finish()
            }
            else -> {}
        }
    }

    /**
     * Events from other SIP addresses are dropped, while a null address passes. CONFIRMED
     * refreshes media and reports acceptance if the user accepted. INCOMING mirrors the
     * IncomingCallEvent rules. NULL and DISCONNECTED finish the screen unless a rating prompt
     * holds it open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(callStateEvent: CallStateEvent) {
        Logger.info("IncomingCallActivity/CallState", "state: " + callStateEvent.state)
        if (callStateEvent.sipAddress != null && callDetails?.panelSip != callStateEvent.sipAddress) {
            Logger.info("IncomingCallActivity/CallState", "ignore, another sip address: " + callStateEvent.sipAddress)
            return
        }

        val inviteState = callStateEvent.state
        if (inviteState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            callConfirmed = true
            SipManager.peekInstance()?.refreshMedia()
            if (callStateEvent.sipAddress == callDetails?.panelSip
                && accepted
            ) {
                sendCallAccepted()
            }
        } else if (inviteState == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
            if (sharedAccount
                && ListenerService.isFullScreenIntent()
                && callState === CallResult.STARTED
            ) {
                Logger.info("IncomingCallActivity/CallState", "someone else answered")
                showMissedCallNotification(true)
                answeredElsewhere = true
                if (!isFinishing) {
                    finish()
                }
            } else {
                if (callStateEvent.sipAddress == callDetails?.panelSip
                ) {
                    incomingCallReceived = true
                    onSipCallAccepted(acceptSipCall())
                }
            }
        } else if (inviteState == pjsip_inv_state.PJSIP_INV_STATE_NULL
            || inviteState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
        ) {
            // Only DISCONNECTED sets the flag; NULL leaves it false, so sendCallEnded can still
            // send. A disconnect while still STARTED means the user never acted, so a missed-call
            // notification is posted.
            disconnected = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED == inviteState
            if (disconnected && callState === CallResult.STARTED) {
                showMissedCallNotification()
            }
            if (!keepOpenAfterDisconnect && !isFinishing) {
                finish()
            }
        }
    }

    /**
     * Only a 200 OK status counts as connected and sends the active command, which also arms the
     * 10 s timeout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(e: SipConnectedEvent) {
        if (e.statusCode == pjsip_status_code.PJSIP_SC_OK) {
            Logger.info(TAG, "Sip connected")
            sendActiveCommand()
        }
    }

    /**
     * When the current call has media, the display rotation is pushed again so new video streams
     * start with the right orientation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(event: CallMediaStateEvent) {
        Logger.info("IncomingCallActivity/CallMediaState")
        val call = SipManager.getCurrentCall()
        if (call?.media != null) {
            val config = resources.configuration
            onConfigurationChanged(config)
        }
    }

    companion object {

        /**
         * Null when no instance was published or the published one has been collected.
         */
        val activity: IncomingCallActivity?
            get() = if (currentActivity == null) null else currentActivity!!.get()

        /**
         * True only while a published instance exists and is not finishing.
         */
        val isActivityRunning: Boolean
            get() {
                val activity: Activity? = if (currentActivity == null) null else currentActivity!!.get()
                return activity != null && !activity!!.isFinishing
            }

        /**
         * True when the live instance was accepted, opened the door, or was opened from the
         * notification accept button. False when there is no live instance.
         */
        val isOpenedOrAccepted: Boolean
            get() = if (currentActivity?.get()?.accepted == true) {
                true
            } else {
                val current = currentActivity?.get()
                val currentState = current?.callState
                currentState == CallResult.OPENED_DOOR || currentActivity?.get()?.openedFromNotification == true
            }

        private const val TAG = "IncomingCallActivity"

        /**
         * The message codes only need to differ from each other. Every delayed task in the handler
         * callback is keyed and deduplicated by them.
         */
        private const val HANDLER_MSG_WHAT_VIDEO_STATUS = 1

        private const val HANDLER_MSG_WHAT_PREVIEW_TIMER = 3

        private const val HANDLER_MSG_WHAT_UPDATE_SHARED = 7

        private const val HANDLER_MSG_WHAT_ON_STOP_HACK = 9

        private const val HANDLER_MSG_WHAT_CANCEL_ACTIVE_STATE = 11

        private const val HANDLER_MSG_WHAT_CHECK_SIP_STATE = 15

        /**
         * Weak so the static field does not keep a destroyed activity alive. onDestroy clears it
         * only if it still points at that instance, so an older instance cannot unpublish a newer
         * one.
         */
        private var currentActivity: WeakReference<IncomingCallActivity>? = null

        private const val INTENT_EXTRA_CALLER_IMAGE_URL = "caller_image_url"

        private const val INTENT_EXTRA_PANEL_NAME = "panel_name"

        private const val PARCEL_VISITOR_TYPE = "visitor_type"

        /**
         * Returns null when no live instance exists. Otherwise it returns the list's add result,
         * which is always true. Duplicate guids are kept.
         */
        fun addGuid(callGuid: String): Boolean? {
            return currentActivity?.get()?.guids?.add(callGuid)
        }
    }

}
