/*
 * Implements a swipe-to-unlock seek bar whose visible group switches between idle, requesting,
 * unlocked and error as applyState receives AccessState values. A touch listener separates
 * horizontal swipes from vertical scrolling and keeps the filler view under the thumb. A change
 * listener snaps a released swipe to full or empty and, at full progress, moves to Requesting.
 * Unlocked starts a countdown measured from the unlock time, and Error starts a two-second retry
 * countdown. Both report the seconds left through onProgress and return to idle, calling onReset,
 * when they finish.
 */
package com.elnorel.elnorel.component.legacy.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.hometab.AccessState
import com.elnorel.elnorel.feature.hometab.BmxSeekbar
import app.databinding.AccessPointSwipeBinding
import kotlin.math.abs
import app.support.DimensionUtils
import app.support.Logger2

/**
 * A swipe-to-open widget that displays the current access state.
 *
 * @see [AccessState]
 */
class AccessPointSwipeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    secondsDelay: Int = 5,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // region interface
    interface AccessPanelListener {
        /**
         * Receives the whole seconds left in either countdown.
         */
        fun onProgress(progress: Int)
        /**
         * Called just before the view returns itself to idle.
         */
        fun onReset()
        /**
         * Called 500 ms after a full swipe has switched the view to Requesting.
         */
        fun onCancel()
    }

    // endregion
    var accessPanelListener: AccessPanelListener? = null
    /**
     * Holds only the unlock countdown, so it can be cancelled. The retry timer is held separately.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * The error retry countdown. It is cancelled and cleared at the start of every applyState
     * call.
     */
    private var retryTimer: CountDownTimer? = null
    /**
     * Seconds the unlocked state lasts, counted from unlockTime. It is 5 unless changed by the
     * constructor or by setDelayAfterUnlock.
     */
    private var delayAfterUnlock = secondsDelay
    var binding: AccessPointSwipeBinding =
        AccessPointSwipeBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * 18 dp in pixels. It is subtracted from the touch x on ACTION_DOWN to compute swipeOffset.
     */
    private val thumbOffset = DimensionUtils.dpToPx(context, 18)
    private var swipeSeekbar: BmxSeekbar = binding.swipeSeekbar
    /**
     * Read once at construction, so a later change to the seek bar's max is not picked up here.
     */
    private val maxProgress = swipeSeekbar.max
    /**
     * The progress above which a release can snap to full; with a max of 100 this is (100 *
     * 0.6).toInt() = 60.
     */
    private val minProgress = (maxProgress * UNLOCK_THRESHOLD).toInt()

    // region lifecycle
    init {
        setupTouchListeners()
    }

    // endregion
    // region public api
    /** Applies the given [AccessState] to update the widget's UI. */
    fun applyState(newState: AccessState) {
        // Only the retry timer is cancelled here. A running unlock countdown keeps going until
        // startCountDown replaces it or it finishes.
        retryTimer?.cancel()
        retryTimer = null
        when (newState) {
            is AccessState.Idle -> showIdle()
            is AccessState.Requesting -> showRequesting(newState.loadingTextRes)
            is AccessState.Unlocked -> showUnlocked(newState.unlockTime)
            is AccessState.Error -> showError()
        }
    }

    /**
     * Affects only countdowns started after this call, because startCountDown reads the value when
     * it starts.
     */
    fun setDelayAfterUnlock(delayTime: Int) {
        delayAfterUnlock = delayTime
    }

    /** Tints the swipe fill views. */
    fun setSwipeFillColors(@ColorRes color: Int) {
        // Both fill views get the same tint, so the swipe fill and the unlocked fill match.
        binding.seekbarFillerView.backgroundTintList =
            resources.getColorStateList(color, context.theme)
        binding.unlockedFillerView.backgroundTintList =
            resources.getColorStateList(color, context.theme)
    }

    // endregion
    // region sub views
    private fun showError() {
        // Only the requesting group is hidden; the other groups keep their visibility until
        // showIdle runs at the end of the retry countdown.
        binding.errorTextView.text = context.getString(R.string.error)
        binding.swipeRequestingGroup.visibility = View.GONE
        binding.swipeErrorGroup.visibility = View.VISIBLE
        startRetryCountdown()
    }

    /**
     * Hides the requesting, unlocked and error groups, so it undoes any of the other states.
     */
    private fun showIdle() {
        binding.swipeRequestingGroup.visibility = View.GONE
        binding.swipeUnlockedGroup.visibility = View.GONE
        binding.swipeErrorGroup.visibility = View.GONE
        binding.swipeIdleGroup.visibility = View.VISIBLE
    }

    /**
     * Falls back to R.string.wait when no text resource is given.
     */
    private fun showRequesting(loadingTextRes: Int?) {
        binding.swipeIdleGroup.visibility = View.GONE
        binding.swipeRequestingGroup.visibility = View.VISIBLE
        binding.loadingTextView.setText(loadingTextRes ?: R.string.wait)
    }

    private fun showUnlocked(unlockTime: Long) {
        binding.swipeRequestingGroup.visibility = View.GONE
        binding.swipeUnlockedGroup.visibility = View.VISIBLE
        startCountDown(unlockTime)
    }

    // endregion
    // region countdown
    private fun resetToIdle() {
        // onReset fires before the state change, while the unlocked or error group is still
        // showing.
        accessPanelListener?.onReset()
        applyState(AccessState.Idle())
    }

    private fun notifyCancelled() {
        accessPanelListener?.onCancel()
    }

    private fun startRetryCountdown() {
        // A fixed two-second countdown that reports progress and then brings the view back to
        // idle.
        retryTimer = SwipeCountDownTimer(2,
            { secondsLeft ->
                accessPanelListener?.onProgress(secondsLeft)
            },
            { resetToIdle() }
        ).start()
    }

    private fun startCountDown(unlockTime: Long) {
        // Drops any earlier unlock countdown, so that two timers do not both call resetToIdle.
        countDownTimer?.cancel()
        countDownTimer = null

        // unlockTime must be on the SystemClock.elapsedRealtime clock. For example, an unlock 2300
        // ms ago gives elapsedSeconds 2, so a 5-second delay leaves 3 seconds.
        val elapsedSeconds = ((SystemClock.elapsedRealtime() - unlockTime) / 1000).toInt()
        val secondsRemaining = delayAfterUnlock - elapsedSeconds
        Logger2.debug("AccessPointSwipeView", "startCountDownTimer remaining=${secondsRemaining}s")

        // A state whose delay has already run out goes straight back to idle without starting a
        // timer.
        if (secondsRemaining <= 0) {
            resetToIdle()
            return
        }

        countDownTimer = SwipeCountDownTimer(secondsRemaining,
            { secondsLeft ->
                accessPanelListener?.onProgress(secondsLeft)
            },
            { resetToIdle() }
        ).start()
    }

    private fun updateThumbLayout(seekBar: SeekBar) {
        val thumb = seekBar.thumb
        // With no thumb, an empty Rect has centerX 0, so the filler width falls back to
        // seekBar.left.
        val thumbOffset = thumb?.bounds ?: Rect()

        // The width is seekBar.left plus the thumb's centre x, for example 16 + 120 = 136 px, so
        // the filler reaches the middle of the thumb. The height keeps the filler's current
        // height.
        val layoutParams = LayoutParams(
            seekBar.left + thumbOffset.centerX(),
            binding.seekbarFillerView.height
        ).apply {
            marginStart = 0
        }

        binding.seekbarFillerView.layoutParams = layoutParams
    }

    // endregion
    // region touch handling
    private fun setupTouchListeners() {
        swipeSeekbar.setOnTouchListener(object : OnTouchListener {
            // While set, each event's x is shifted by this amount, so the seek bar sees the touch
            // as starting at thumbOffset and moving by the finger's travel instead of jumping to
            // the touch point.
            private var swipeOffset: Float? = null
            private var lastX = -1f
            private var lastY = -1f
            // Set to true on every ACTION_DOWN and flipped to false at most once per gesture, when
            // horizontal movement wins.
            private var scrollingVertical = true

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val seekBar = v as SeekBar
                updateThumbLayout(seekBar)

                // swipeOffset is null at ACTION_DOWN, having been cleared on the last up or
                // cancel, so the down event is not shifted but later events in the gesture are.
                if (swipeOffset != null && event != null) {
                    event.setLocation(event.x - swipeOffset!!, event.y)
                }

                val deltaFactor = 2
                val action = event?.action
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    swipeOffset = null
                    // A release below 2% of max, for example under 2 with a max of 100, drops
                    // progress to zero.
                    if (swipeSeekbar.progress < maxProgress * 0.02) {
                        swipeSeekbar.progress = 0
                    }
                    seekBar.performClick()

                    lastX = -1f
                    lastY = -1f
                } else if (event != null && action == MotionEvent.ACTION_MOVE) {
                    // Clears the tag that onProgressChanged treats as disabled, so progress from
                    // this gesture is accepted again.
                    swipeSeekbar.setTag(R.id.swipe_seekbar, false)
                    val xPos = event.rawX
                    val yPos = event.rawY

                    val deltaX = abs(xPos - lastX)
                    val deltaY = abs(yPos - lastY)

                    // While the gesture still counts as vertical, horizontal travel must exceed
                    // twice the vertical travel to count as a swipe. For example, deltaY 3 needs
                    // deltaX above 6, and with deltaY 0 any horizontal movement qualifies.
                    val threshold = if (scrollingVertical && deltaY > 0) deltaY * deltaFactor else deltaY

                    lastX = xPos
                    lastY = yPos

                    if (scrollingVertical && deltaX > threshold) {
                        scrollingVertical = false
                    }

                    // Consume the event while the gesture still looks like a vertical scroll
                    return scrollingVertical
                } else if (event != null && action == MotionEvent.ACTION_DOWN) {
                    swipeOffset = event.x - thumbOffset
                    lastX = event.rawX
                    lastY = event.rawY
                    scrollingVertical = true
                    binding.seekbarFillerView.visibility = View.VISIBLE
                    // While this tag is true, onProgressChanged forces progress to 0. This undoes
                    // any progress jump made on touch down until the first move clears the tag.
                    swipeSeekbar.setTag(R.id.swipe_seekbar, true)
                }

                // Returning false lets the seek bar handle down, up and cancel events, and moves
                // once the gesture has turned horizontal.
                return false
            }

        })

        swipeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress when tracking started. If it is still 0, it is also set from the first
            // non-zero change, and it measures how far the swipe travelled.
            private var progressOnStartTracking = 0

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                progressOnStartTracking = seekBar.progress
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A release at exactly 0 or max needs no animation. Anything in between is
                // animated to one end.
                if (seekBar != null && seekBar.progress != seekBar.max && seekBar.progress != 0) {
                    // The seek bar stays disabled for the 200 ms snap and is re-enabled only in
                    // onAnimationEnd.
                    seekBar.isEnabled = false

                    // Snaps to max only when progress is above minProgress and has moved more than
                    // minProgress since tracking started. With max 100, starting at 5 and
                    // releasing at 70 gives 65 > 60, so it snaps to 100; releasing at 62 gives 57,
                    // so it snaps to 0.
                    val animator = ValueAnimator.ofInt(seekBar.progress,
                        if (seekBar.progress > minProgress && seekBar.progress - progressOnStartTracking > minProgress) maxProgress else 0
                    )

                    animator.duration = 200
                    // When the animation reaches maxProgress, onProgressChanged runs its
                    // full-swipe branch.
                    animator.addUpdateListener { updatedAnimator ->
                        swipeSeekbar.progress = updatedAnimator.animatedValue as Int
                    }

                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {}

                        override fun onAnimationCancel(animator: Animator) {}

                        override fun onAnimationRepeat(animator: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            seekBar.isEnabled = true
                        }
                    })

                    animator.start()
                }
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                try {
                    var progress = progress
                    // The tag is true between ACTION_DOWN and the first ACTION_MOVE.
                    val disabled = (seekBar!!.getTag(R.id.swipe_seekbar) as? Boolean) == true

                    if (disabled) {
                        progress = 0
                        seekBar.progress = 0
                    }

                    // When the first change lands on max, progress is reset to zero and the
                    // full-swipe branch below is skipped.
                    if (progressOnStartTracking == 0) {
                        if (progress == seekBar.max) {
                            seekBar.progress = 0
                            return
                        }
                        if (progress > 0) progressOnStartTracking = progress
                    }

                    updateThumbLayout(seekBar)

                    // A full swipe sends a synthetic ACTION_UP through the touch listener, which
                    // ends the gesture and clears swipeOffset. It then switches to Requesting and
                    // empties the bar.
                    if (progress == seekBar.max) {
                        val event =
                            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0f, 0f, 0)
                        seekBar.dispatchTouchEvent(event)
                        applyState(AccessState.Requesting())
                        seekBar.progress = 0

                        // onCancel is posted 500 ms later on the main looper, after the Requesting
                        // state is already shown.
                        Handler(Looper.getMainLooper()).postDelayed({ notifyCancelled() }, 500L)
                    }
                } catch (error: StackOverflowError) {
                    // The progress writes in this method can re-enter it. If that nesting ends in
                    // a StackOverflowError, the view returns to idle and the error is logged.
                    resetToIdle()
                    Logger2.info("OpenDoorView", "Stackoverflow thrown in onprogresschanged")
                }
            }
        })
    }

    // endregion
    // region companion object
    companion object {
        /**
         * The fraction of max used to compute minProgress.
         */
        const val UNLOCK_THRESHOLD = 0.6
    }

    // endregion
    // region private class
    private class SwipeCountDownTimer(
        seconds: Int,
        private val onTimeCountDown: (seconds: Int) -> Unit,
        private val onFinishFunction: () -> Unit
    ) : CountDownTimer((seconds * 1000).toLong(), 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // The +1 rounds truncated seconds up, so 1500 ms left reports 2 and 400 ms reports 1.
            // A tick therefore never reports 0.
            onTimeCountDown(((millisUntilFinished / 1000).toInt() + 1))
        }

        /**
         * Both users of this timer pass resetToIdle as the finish callback.
         */
        override fun onFinish() {
            onFinishFunction.invoke()
        }
    }
}

// endregion
