/*
 * A slider that releases a door: the user drags a SeekBar to its end, which sends a release
 * request for the selected unit and this panel, then shows an opened state with a countdown before
 * the slider returns. The touch listener shifts events relative to where the finger went down and
 * decides whether a gesture is a horizontal drag or a vertical scroll. The seek-bar listener
 * records where a drag started, snaps short drags back and fires the request at max.
 * startCountdown and showSlider switch between states and report them through DoorSliderListener.
 * The SeekBar tag under R.id.slider is shared between listeners: true after ACTION_DOWN, false
 * once a move arrives.
 */
package com.elnorel.elnorel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.elnorel.elnorel.analytics.door.DoorOpenTracker
import com.elnorel.elnorel.api.APIDoor
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.DoorReleaseRequest
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.feedback.FeedbackReporter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * View class for the slider, which releases the door.
 */
class OpenDoorView : RelativeLayout {

    /**
     * onReleaseFailed follows any failed request, onCountdownStart a successful one,
     * onCountdownTick each timer tick with seconds left, and onSliderReset every return to the
     * idle slider.
     */
    interface DoorSliderListener {
        fun onReleaseFailed()
        fun onCountdownTick(timeSec: Int)
        fun onSliderReset()
        fun onCountdownStart()
    }

    val TIMER_TIME_IN_SEC: Int = 5//seconds
    /**
     * Length of the countdown shown after a successful release, passed to DoorCountdownTimer.
     */
    private val COUNTDOWN_TIME_SEC: Int = 5
    private val sliderBg: View
    private val circleBackground: View
    private val waitText: View
    private val seekBarFiller: View
    private val slider: SeekBar
    private val doorOpenedView: View
    /**
     * Holds the real thumb so ACTION_DOWN can restore it, because at rest the SeekBar shows a
     * transparent thumb.
     */
    private val sliderThumb: Drawable
    /**
     * 24dp in pixels, used both to shift touches and as the start margin of the filler.
     */
    private val thumbOffset: Float
    private val maxProgress: Int
    /**
     * With a max of 100 this is 60: a drag ends at max only if it passes 60 and covers more than
     * 60 since its start.
     */
    private val threshold: Int
    private var sliderTag = "DoorSlider"
    var mListener: DoorSliderListener? = null
    var fragmentManager: FragmentManager? = null
    /**
     * Setting a panel renames the log tag and the panel label, and the panel is sent with each
     * release request.
     */
    var panel: Panel? = null
        set(value) {
            sliderTag = "DoorSlider/" + value?.name + '/' + value?.id
            rootView?.findViewById<TextView>(R.id.tv_panel_name)?.text = value?.name ?: ""
            field = value
        }

    /**
     * Takes only the XML constructor: inflates door_slider into this layout, caches its children
     * and the original thumb, then hides the thumb.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        RelativeLayout.inflate(context, R.layout.door_slider, this)
        sliderBg = findViewById<View>(R.id.slider_bg) as View
        circleBackground = findViewById<View>(R.id.circle_bg)
        waitText = findViewById<View>(R.id.tv_wait)
        val sliderBgTv = findViewById<View>(R.id.slider_bg_text) as TextView
        seekBarFiller = findViewById<View>(R.id.seek_bar_filler)
        slider = findViewById<View>(R.id.slider) as SeekBar
        doorOpenedView = findViewById<View>(R.id.door_opened)
        sliderThumb = slider.thumb
        thumbOffset = DimensionUtils.dpToPx(rootView.context, 24)
        maxProgress = slider.max
        threshold = (maxProgress * 0.6).toInt() // around 60%
        slider.thumb = ColorDrawable(Color.TRANSPARENT)
        // Shifts the touch events by the offset taken on ACTION_DOWN and consumes mostly vertical moves,
        // so scrolling the screen does not move the slider.
        slider.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) {
                    return false
                }
                // The offset saved at ACTION_DOWN moves later events left, so a drag that starts
                // anywhere acts as if it began at thumbOffset; with thumbOffset 72, a down at
                // x=300 gives 228, and a move to 400 becomes 172.
                val offset = touchOffset
                if (offset != null) {
                    event.setLocation(event.x - offset, event.y)
                }

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchOffset = event.x - thumbOffset
                        circleBackground.visibility = View.VISIBLE
                        seekBarFiller.visibility = View.VISIBLE
                        slider.thumb = sliderThumb
                        currentRawX = event.rawX
                        currentRawY = event.rawY
                        allowScroll = true
                        // While this tag is true, onProgressChanged forces progress to 0,
                        // cancelling the SeekBar's jump to the touched spot on a tap.
                        slider.setTag(R.id.slider, true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        slider.setTag(R.id.slider, false)
                        val rawX = event.rawX
                        val rawY = event.rawY
                        val dx = Math.abs(rawX - currentRawX)
                        var dy = Math.abs(rawY - currentRawY)
                        // Vertical movement counts double while undecided: dx=10, dy=6 becomes 12
                        // and the move is consumed; dx=10, dy=4 becomes 8, so scrolling stops
                        // being allowed until the next ACTION_DOWN and moves reach the SeekBar.
                        if (allowScroll && dy > 0) {
                            dy *= 2
                        }

                        currentRawX = rawX
                        currentRawY = rawY
                        if (allowScroll && dx > dy) {
                            allowScroll = false
                        }
                        return allowScroll
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchOffset = null
                        // A release below 2% of max (under 2 with max 100) snaps to 0 and restores
                        // the idle look without the animation path.
                        if (slider.progress < maxProgress * 0.02) { // around 2%
                            slider.progress = 0
                            resetSliderViews()
                        }
                        // The touch listener replaces normal handling, so the click is reported
                        // here for accessibility.
                        v?.performClick()
                        // -1 marks that no touch is in progress.
                        currentRawX = -1f
                        currentRawY = -1f
                    }
                }
                return false
            }

            private var touchOffset: Float? = null
            private var currentRawX = -1f
            private var currentRawY = -1f
            private var allowScroll = true
        })

        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress when tracking began, or the first non-zero progress seen while it is 0; the
            // drag length for the threshold test is measured from here.
            private var startProgress = 0
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                startProgress = seekBar?.progress ?: 0
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Nothing is animated at 0 or at max; reaching max is handled in
                // onProgressChanged.
                if (seekBar != null && seekBar.progress != seekBar.max && seekBar.progress != 0) {
                    seekBar.isEnabled = false
                    // With max 100 and threshold 60, a drag from 10 released at 75 passes both
                    // tests (75>60, 65>60) and animates to 100, which starts the release; from 20
                    // it covers only 55 and returns to 0. The bar stays disabled for the 200 ms
                    // animation.
                    val animator = ValueAnimator.ofInt(seekBar.progress,
                            if (seekBar.progress > threshold && seekBar.progress - startProgress > threshold) maxProgress else 0)
                    animator.duration = 200
                    animator.addUpdateListener {
                        val value = it.animatedValue as Int
                        slider.progress = value
                    }

                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            seekBar.isEnabled = true
                            resetSliderViews()
                        }
                    })
                    animator.start()
                }
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                try {
                    // Right after ACTION_DOWN the tag is true, so any progress is zeroed and
                    // treated as 0.
                    var curProgress = if ((seekBar.getTag(R.id.slider) as? Boolean) == true) {
                        seekBar.progress = 0
                        0
                    } else {
                        progress
                    }

                    // Jumping straight from no start to max is undone, so a single fling or tap at
                    // the end cannot trigger a release.
                    if (startProgress == 0) {
                        when {
                            curProgress == seekBar.max -> { // The max has been reached without a starting point, force to 0
                                seekBar.progress = 0
                                return
                            }
                            curProgress > 0 -> { // The new starting has been defined
                                startProgress = curProgress
                            }
                        }
                    }
                    val sliderDrawable = seekBar.thumb
                    val bounds = sliderDrawable?.bounds ?: Rect()
                    // This adjusts the border of the progress view with the starting point offset (thumbOffset) in order to keep the visual elements positioned according to the thumb's position.
                    val layoutParams = RelativeLayout.LayoutParams(bounds.right - bounds.width(), seekBarFiller.height)
                    layoutParams.setMarginStart(thumbOffset.toInt())
                    seekBarFiller.layoutParams = layoutParams
                    if (curProgress == seekBar.max) {
                        // No request is made without a selected unit.
                        val selectedUnit = User.selectedUnit ?: return
                        seekBar.visibility = View.INVISIBLE
                        // Sends an ACTION_UP to end the current touch on the slider.
                        seekBar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0f, 0f, 0))
                        // Progress is reset and the bar disabled so no second request starts while
                        // this one is pending; waitText stays until a callback answers.
                        seekBar.progress = 0
                        seekBar.isEnabled = false
                        waitText.visibility = View.VISIBLE
                        val httpMethod = Door.ReleaseMethod.FRONT_DOOR_VIEW
                        val json = DoorReleaseRequest()
                        json.method = httpMethod
                        json.unit = j.a.a.f(selectedUnit)
                        json.panel = j.a.a.f(panel)
                        // Retrofit enqueue runs the call asynchronously and delivers callbacks on
                        // the Android main thread, so they may update views.
                        val httpRequest = RetrofitSingleton.getRetrofit(context).create(APIDoor::class.java).doorReleaseRequest(json)
                        Logger.info(sliderTag, "http request started")
                        httpRequest.enqueue(object : Callback<DoorReleaseRequest> {
                            // A network failure shows an internet-problem toast, restores the
                            // slider, notifies the listener and reports feedback.
                            override fun onFailure(call: Call<DoorReleaseRequest>?, t: Throwable?) {
                                Logger.error(sliderTag, "http request finished with error: ", t)
                                Toast.makeText(rootView.context, R.string.internet_problems, Toast.LENGTH_SHORT).show()
                                showSlider()
                                mListener?.onReleaseFailed()
                                FeedbackReporter.report(rootView.context, "Cannot open the door, no internet", FeedbackReporter.FeedbackType.HTTP)
                            }

                            override fun onResponse(call: Call<DoorReleaseRequest>?, response: Response<DoorReleaseRequest>?) {
                                Logger.info(sliderTag, "http request finished: ${response?.code()}")
                                // Only a successful HTTP status starts the countdown and logs the
                                // analytics event; any other code is handled like a failure with a
                                // different toast and the code in the feedback report.
                                if (response != null && response.isSuccessful) {
                                    startCountdown()
                                    val bundle = Bundle()
                                    bundle.putString("method", "home")
                                    ElnoRelApplication.getAnalytics().logEvent("open_door", bundle)
                                } else {
                                    Logger.error(sliderTag, "http request finished with error: ", response?.errorBody()?.string())
                                    Toast.makeText(rootView.context, R.string.open_door_view_on_failure_response, Toast.LENGTH_SHORT).show()
                                    showSlider()
                                    mListener?.onReleaseFailed()
                                    FeedbackReporter.report(rootView.context, "Cannot open the door, wrong response: ${response?.code()}", FeedbackReporter.FeedbackType.HTTP)
                                }
                            }
                        })
                    }
                } catch (e: StackOverflowError) {
                    showSlider()
                    Logger.info("OpenDoorView", "Stackoverflow thrown in onprogresschanged")
                }
            }
        })
    }

    /**
     * Ticks every 500 ms and reports millisUntilFinished / 1000 + 1 seconds, so 4300 ms shows 5
     * and 800 ms shows 1; 0 is never reported, and the end is signalled only through
     * onFinishFunction.
     */
    private class DoorCountdownTimer(countdownTimeSec: Int,
                                     private val onTimeCountDown: (seconds: Int) -> Unit,
                                     private val onFinishFunction: () -> Unit)
        : CountDownTimer(countdownTimeSec * 1000L, 500) {
        override fun onFinish() {
            onFinishFunction.invoke()
        }

        override fun onTick(millisUntilFinished: Long) {
            onTimeCountDown.invoke((millisUntilFinished / 1000).toInt() + 1)
        }
    }

    /**
     * Restores the idle look only; progress, visibility and enabled state of the SeekBar are left
     * to the callers.
     */
    private fun resetSliderViews() {
        circleBackground.visibility = View.GONE
        seekBarFiller.visibility = View.GONE
        slider.thumb = ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * Runs after a successful release: hides and disables the slider, shows the opened view, and
     * after the countdown calls showSlider. DoorOpenTracker then records the opening and may show
     * its dialog with fragmentManager, which can be null.
     */
    private fun startCountdown() {
        mListener?.onCountdownStart()
        doorOpenedView.visibility = View.VISIBLE
        waitText.visibility = View.GONE
        slider.visibility = View.INVISIBLE
        slider.progress = 0
        slider.isEnabled = false
        DoorCountdownTimer(COUNTDOWN_TIME_SEC, {
            sec -> mListener?.onCountdownTick(sec)
        }) {
            showSlider()
        }.start()
        DoorOpenTracker.onDoorOpened()
        if (DoorOpenTracker.shouldShowDialog()) {
            DoorOpenTracker.showDialog(fragmentManager)
        }
    }

    /**
     * Shared end state for failures and countdown end: notifies the listener first, then makes the
     * slider visible and enabled again.
     */
    private fun showSlider() {
        mListener?.onSliderReset()
        waitText.visibility = View.GONE
        doorOpenedView.visibility = View.GONE
        resetSliderViews()
        slider.visibility = View.VISIBLE
        slider.isEnabled = true
    }

    /**
     * Only the background view behind the slider changes; the SeekBar itself is untouched.
     */
    fun setSliderBackGroundResource(backgroundResource: Int) {
        sliderBg.setBackgroundResource(backgroundResource)
    }
}
