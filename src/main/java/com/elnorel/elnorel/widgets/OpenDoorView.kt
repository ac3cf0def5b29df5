/*
 * A slide-to-open control: dragging a SeekBar to its end sends a release request for the selected
 * unit's door or access point. A touch listener shifts touch positions, shows the thumb and
 * decides whether move events reach the SeekBar. A change listener stretches a filler view behind
 * the thumb and starts the request at maximum progress. When a partial drag ends, an animation
 * either finishes the slide or returns it to zero. A successful response shows the opened state
 * and starts a countdown that restores the slider when it ends; a failed one shows a toast,
 * notifies the listener and reports the error before restoring it.
 */
package com.elnorel.elnorel.widgets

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

import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.APDevice
import com.elnorel.elnorel.api.APIDoor
import com.elnorel.elnorel.api.CloudKeyzReleaseRequest
import com.elnorel.elnorel.api.Device
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.DoorReleaseRequest
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.feedback.BugCounter
import com.elnorel.elnorel.utils.DisplayUtils
import com.elnorel.elnorel.utils.Logger2

import dialog.DialogHelper

import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.ResourceIdentifier

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A {@link View} for custom slider with door open action
 */
class OpenDoorView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    val TIMER_TIME_IN_SEC = 5

    /**
     * Length in seconds of the countdown shown after a successful release, handed to
     * DoorCountdownTimer.
     */
    private val countdownSeconds = 5

    private val sliderBackground: View
    private val circleBg: View
    private val waitText: View
    private val seekBarFiller: View
    private val slider: SeekBar
    private val doorOpenedView: View

    /**
     * Thumb from the layout, kept here so ACTION_DOWN can restore it after the idle slider swaps
     * in a transparent one.
     */
    private val thumbDrawable: Drawable
    /**
     * 24dp in pixels. It is subtracted from touch positions and used as the filler's start margin.
     */
    private val thumbOffset: Float
    private val maxProgress: Int
    /**
     * 60% of max, truncated: with max 100 this is 60. onStopTrackingTouch uses it to decide
     * whether a released drag completes.
     */
    private val thresholdProgress: Int

    /**
     * Tag used for logging, includes the name and id of the current device
     */
    private var logTag: String = "DoorSlider"

    /**
     * {@link Device} whose door is released by this view, may be null
     */
    var device: Device? = null
        set(value) {
            // The tag is updated before the field is assigned; a null device gives
            // "DoorSlider/null/null".
            this.logTag = "DoorSlider/${value?.name}/${value?.id}"

            // The lookup runs through rootView, so it finds the panel name anywhere in the
            // attached hierarchy. If nothing is found the text is left alone; a null device clears
            // it to empty.
            val textView = this.rootView?.findViewById<TextView>(R.id.tv_panel_name)
            textView?.let{
                val panelName = value?.name ?: ""
                textView.text = panelName
            }
            field = value
        }

    /**
     * Receives the slider's opening, countdown, reset and failure events; every call to it is
     * null-safe.
     */
    var mListener: OpenDoorListener? = null
    var fragmentManager: FragmentManager? = null

    init {
        // The layout must be inflated into this view before the findViewById lookups below can
        // find its children.
        RelativeLayout.inflate(context, R.layout.door_slider, this)

        sliderBackground = findViewById(R.id.slider_bg)
        circleBg = findViewById(R.id.circle_bg)
        waitText = findViewById(R.id.tv_wait)
        val sliderBgText = findViewById<TextView>(R.id.slider_bg_text)
        seekBarFiller = findViewById(R.id.seek_bar_filler)
        slider = findViewById<SeekBar>(R.id.slider)
        doorOpenedView = findViewById(R.id.door_opened)
        thumbDrawable = slider.thumb
        thumbOffset = DisplayUtils.dpToPx(rootView.context, 24)
        maxProgress = slider.max
        thresholdProgress = (maxProgress * 0.6).toInt()

        // The thumb is hidden while idle and shown again on ACTION_DOWN.
        slider.thumb = ColorDrawable(Color.TRANSPARENT)

        // Returning true from a MOVE keeps the event from the SeekBar. Moves are consumed until
        // horizontal motion beats the doubled vertical motion, and consumeTouch stays false after
        // that until the next ACTION_DOWN.
        slider.setOnTouchListener( object : View.OnTouchListener{
            // The distance recorded at ACTION_DOWN. For example, a DOWN at x=300 with thumbOffset
            // 72 gives 228, so a later MOVE at 350 reaches the SeekBar as 122. The DOWN event
            // itself is not shifted, because the offset is still null when it arrives.
            private var touchOffset: Float? = null
            private var lastRawX: Float = -1f
            private var lastRawY: Float = -1f
            private var consumeTouch: Boolean = true

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                touchOffset?.let { offset ->
                    event?.let {
                        val x = event.x - offset  // shift the event by the offset recorded on ACTION_DOWN
                        event.setLocation(x, it.y)
                    }
                }
                when (event?.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchOffset = null

                        // Releasing below 2% of max (under 2 when max is 100) snaps to zero and
                        // hides the thumb and filler. Larger partial drags are left to
                        // onStopTrackingTouch.
                        if (slider.progress < maxProgress * 0.02) {
                            slider.progress = 0
                            resetSliderView()
                        }

                        v?.performClick()

                        // -1 marks that no previous position has been recorded for the next
                        // gesture.
                        lastRawX = -1f
                        lastRawY = -1f
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Clearing the tag lets onProgressChanged accept progress once a move
                        // happens. While the tag is true, a bare press that makes the SeekBar jump
                        // is forced back to zero.
                        slider.setTag(R.id.slider, false)
                        event?.let {
                            val rawX = it.rawX
                            val rawY = it.rawY

                            val dX = Math.abs(rawX - lastRawX)
                            val deltaY = Math.abs(rawY - lastRawY)
                            // Vertical motion counts double while the touch is consumed: dX 10 and
                            // deltaY 4 give dY 8, so horizontal wins and later moves go to the
                            // SeekBar.
                            val dY = if (consumeTouch && deltaY > 0) 2 * deltaY else deltaY
                            lastRawX = rawX
                            lastRawY = rawY

                            if (consumeTouch && dX > dY) {
                                consumeTouch = false
                            }
                        }
                        return consumeTouch
                    }
                    MotionEvent.ACTION_DOWN -> {
                        touchOffset = event.x - thumbOffset

                        circleBg.visibility = View.VISIBLE
                        seekBarFiller.visibility = View.VISIBLE

                        slider.thumb = thumbDrawable
                        lastRawX = event.rawX
                        lastRawY = event.rawY
                        consumeTouch = true

                        slider.setTag(R.id.slider, true)
                    }
                }
                // DOWN and UP fall through with false so the SeekBar still handles them.
                return false
            }

        })

        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress when tracking began, or the first non-zero progress seen. It blocks a
            // single jump straight to max and sets the baseline for the threshold check.
            private var startProgress: Int = 0

            override fun onProgressChanged(seekBar: SeekBar, newProgress: Int, fromUser: Boolean) {
                var newProgress = newProgress
                try {
                    // The tag is true when the press has not moved yet. Setting progress here
                    // re-enters this callback.
                    if((seekBar.getTag(R.id.slider) as? Boolean) == true) {
                        seekBar.progress = 0

                        newProgress = 0
                    }

                    // With no start recorded, arriving directly at max (such as a tap near the
                    // end) is undone instead of triggering a release.
                    if (startProgress == 0) {
                        if (newProgress == seekBar.max) {
                            seekBar.progress = 0
                            return
                        } else {
                            if (newProgress > 0) {
                                startProgress = newProgress
                            }
                        }
                    }

                    val oldBounds = seekBar.thumb?.bounds ?: Rect()

                    // The width is right minus width, which is the thumb's left edge. The filler
                    // therefore spans from the thumbOffset margin up to the thumb; an empty Rect
                    // gives width 0.
                    val layoutParams = RelativeLayout.LayoutParams(oldBounds.right - oldBounds.width(), seekBarFiller.height)
                    layoutParams.setMarginStart(thumbOffset.toInt())
                    seekBarFiller.layoutParams = layoutParams

                    if (newProgress == seekBar.max) {
                        // Without a selected unit nothing is sent and the slider is left as it is.
                        val unit = User.getSelectedUnit() ?: return

                        seekBar.visibility = View.INVISIBLE
                        // A synthetic ACTION_UP ends the drag. The bar is then zeroed, disabled
                        // and replaced by the wait text while the request runs.
                        seekBar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0f, 0f, 0))
                        seekBar.progress = 0
                        seekBar.isEnabled = false
                        waitText.visibility = View.VISIBLE

                        // if we are releasing access points, using a different endpoint

                        if (device?.type.equals("access_points")) {
                            sendAccessPointRelease(unit)
                        } else {
                            sendDoorRelease(unit)
                        }
                    }
                } catch (ex: StackOverflowError) {
                    // Setting progress inside this callback re-enters it. If that recursion
                    // overflows the stack, the slider is restored and the event logged.
                    resetAfterFailure()
                    Logger2.info("OpenDoorView", "Stackoverflow thrown in onprogresschanged")
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                startProgress = seekBar?.progress ?: 0
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Only partial drags are animated; zero and max are handled by the other
                // callbacks.
                if (seekBar != null && seekBar.progress != seekBar.max && seekBar.progress != 0) {
                    seekBar.isEnabled = false

                    // The slide goes to max only if progress exceeds the threshold and the drag
                    // itself covered more than it. With max 100 and start 10, releasing at 75
                    // gives 75>60 and 65>60, so it animates to 100 and onProgressChanged fires the
                    // release. With start 20, 55 fails and it returns to 0.
                    ValueAnimator.ofInt(seekBar.progress, if (seekBar.progress > thresholdProgress && (seekBar.progress - startProgress) > thresholdProgress) maxProgress else 0).apply {
                        duration = 200L
                        addUpdateListener { valueAnimator ->
                            slider.progress = valueAnimator.animatedValue as Int
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationEnd(animation: Animator) {
                                // The bar is disabled during the 200 ms animation and re-enabled
                                // here, and the thumb and filler are hidden.
                                seekBar.isEnabled = true
                                resetSliderView()
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                            override fun onAnimationStart(animation: Animator) {}
                        })
                        start()
                    }
                }
            }
        })
    }

    /**
     * Hides only the thumb, circle and filler; progress, visibility and enabled state stay
     * unchanged.
     */
    private fun resetSliderView() {
        circleBg.visibility = View.GONE
        seekBarFiller.visibility = View.GONE

        slider.thumb = ColorDrawable(Color.TRANSPARENT)
    }

    fun setSliderBackGroundResource(resId: Int){
        sliderBackground.setBackgroundResource(resId)
    }

    /**
     * Success path: the listener is told first, then the opened view replaces the wait text and
     * the slider stays hidden and disabled until the countdown ends.
     */
    private fun showDoorOpened() {
        mListener?.onDoorOpening()
        doorOpenedView.visibility = View.VISIBLE
        waitText.visibility = View.GONE
        slider.visibility = View.INVISIBLE
        slider.progress = 0
        slider.isEnabled = false
        DoorCountdownTimer(countdownSeconds, { seconds ->
            mListener?.onCountdownTick(seconds)
        }, {
            // Ending the countdown reuses the failure reset to bring the slider back for another
            // use.
            resetAfterFailure()
        }).start()

        // The opening is counted before the check, so the count includes this opening when
        // deciding whether to show the dialog.
        DialogHelper.countDoorOpening()

        if (DialogHelper.shouldShowDialog()) {
            DialogHelper.showDialog(fragmentManager)
        }
    }

    private fun sendAccessPointRelease(unit: Unit) {
        // Nothing is sent when device is null.
        this.device?.let { device ->

            val request = CloudKeyzReleaseRequest()
            val data = HashMap<String, Any?>()
            data.put("id", device.id)

            // The access point is identified by an APDevice built from a map holding only the
            // device id, with the id also set directly.
            val accessPointIdentifier: ResourceIdentifier = APDevice(data)
            accessPointIdentifier.setId(device.id)

            request.access_point = HasOne(accessPointIdentifier)
            request.unit = HasOne(unit)

            val retrofit = RetrofitSingleton.getRetrofit(context)
            val call = retrofit.create(APIDoor::class.java).doorReleaseRequest(request)
            Logger2.info(logTag, "http request started")

            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    Logger2.error(logTag, "http request finished with error: ", t)

                    Toast.makeText(rootView.context, R.string.internet_problems, Toast.LENGTH_SHORT).show()

                    resetAfterFailure()
                    mListener?.onReleaseFailed()
                    BugCounter.reportError(rootView.context, "Cannot open the door, no internet", BugCounter.CounterType.HTTP)
                }

                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    Logger2.info(logTag, "http request finished: " + response?.code())

                    // Only a 2xx response counts as success. It shows the opened state and logs an
                    // "open_door" analytics event with method "home".
                    if(response != null && response.isSuccessful) {
                        showDoorOpened()
                        val bundle = Bundle()
                        bundle.putString("method", "home")
                        ElnoRelApplication.getAnalytics().logEvent("open_door", bundle)
                    } else {
                        // The error body is read as text for the log before the toast, reset,
                        // listener call and error report.
                        Logger2.error(logTag, "http request finished with error: ", response?.errorBody()?.string())
                        Toast.makeText(rootView.context, R.string.open_door_view_on_failure_response, Toast.LENGTH_SHORT).show()
                        resetAfterFailure()
                        mListener?.onReleaseFailed()
                        BugCounter.reportError(rootView.context, "Cannot open the door, wrong response: ${response?.code()}", BugCounter.CounterType.HTTP)
                    }
                }
            })
        }
    }


    private fun sendDoorRelease(unit: Unit) {

        val request = DoorReleaseRequest()
        request.method = Door.ReleaseMethod.FRONT_DOOR_VIEW
        request.unit = HasOne(unit)
        // The device is wrapped as is, so a null device goes into the request as null.
        request.device = HasOne(device)

        val retrofit = RetrofitSingleton.getRetrofit(context)
        val call = retrofit.create(APIDoor::class.java).doorReleaseRequest(request)
        Logger2.info(logTag, "http request started")
        call.enqueue(object : Callback<DoorReleaseRequest> {
            override fun onFailure(call: Call<DoorReleaseRequest>?, t: Throwable?) {
                Logger2.error(logTag, "http request finished with error: ", t)
                Toast.makeText(rootView.context, R.string.internet_problems, Toast.LENGTH_SHORT).show()
                resetAfterFailure()
                mListener?.onReleaseFailed()
                BugCounter.reportError(rootView.context, "Cannot open the door, no internet", BugCounter.CounterType.HTTP)
            }

            override fun onResponse(call: Call<DoorReleaseRequest>?, response: Response<DoorReleaseRequest>?) {
                Logger2.info(logTag, "http request finished: " + response?.code())
                if (response != null && response.isSuccessful) {
                    showDoorOpened()
                    val bundle = Bundle()
                    bundle.putString("method", "home")
                    ElnoRelApplication.getAnalytics().logEvent("open_door", bundle)
                } else {
                    Logger2.error(logTag, "http request finished with error: ", response?.errorBody()?.string())
                    Toast.makeText(rootView.context, R.string.open_door_view_on_failure_response, Toast.LENGTH_SHORT).show()
                    resetAfterFailure()
                    mListener?.onReleaseFailed()
                    BugCounter.reportError(rootView.context, "Cannot open the door, wrong response: ${response?.code()}", BugCounter.CounterType.HTTP)
                }
            }
        })
    }

    /**
     * Runs after failures, stack overflow and the end of the countdown. It notifies the listener,
     * then hides the wait and opened views and shows and enables the slider.
     */
    private fun resetAfterFailure() {
        mListener?.onSliderReset()
        waitText.visibility = View.GONE
        doorOpenedView.visibility = View.GONE
        resetSliderView()
        slider.visibility = View.VISIBLE
        slider.isEnabled = true
    }

    /**
     * All four callbacks run on the paths in this class: a tick each countdown interval, a reset,
     * the start of opening and a failed release.
     */
    interface OpenDoorListener {
        fun onCountdownTick(seconds: Int)

        fun onSliderReset()

        fun onDoorOpening()

        fun onReleaseFailed()
    }

    /**
     * Ticks every 500 ms over seconds × 1000 ms. Both callbacks are passed in by showDoorOpened.
     */
    private class DoorCountdownTimer(seconds: Int, private val onTickCallback: (seconds: Int) -> kotlin.Unit, private val onFinishCallback: () -> kotlin.Unit) : CountDownTimer(seconds * 1000L, 500) {
        override fun onFinish() {
            onFinishCallback()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Seconds are rounded up by adding one to the whole seconds left: 4500 ms gives 5 and
            // 400 ms gives 1, so 0 is never reported before onFinish.
            onTickCallback((millisUntilFinished / 1000).toInt() + 1)
        }
    }
}
