/*
 * Implements a swipe-to-unlock control: the user drags a seek bar thumb to the far end, and the
 * view moves through idle, requesting, unlocked and error display groups while reporting to an
 * AccessPanelListener. A touch listener filters raw touches before the SeekBar sees them. A change
 * listener decides when a drag counts as a full swipe, and a release animation either completes or
 * rewinds the drag. Reaching the end switches to Requesting and, half a second later, calls
 * onSwipeUnlocked. Later changes come through the public changeState, where Unlocked and Error
 * start countdowns that report each second and then return to Idle.
 */
package com.elnorel.elnorel.widgets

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
import com.elnorel.elnorel.ui.hometab.AccessState
import com.elnorel.elnorel.ui.hometab.BmxSeekbar
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.NetworkUtils
import app.databinding.AccessPointSwipeBinding
import kotlin.math.abs

/**
 * delayAfterUnlock is the length, in seconds, of the unlocked countdown. It defaults to 5 and can
 * be changed later with setDelayAfterUnlock.
 */
class AccessPointSwipeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private var delayAfterUnlock: Int = 5,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The x position, in pixels, that every drag is shifted to start from; see ACTION_DOWN below.
     */
    private val thresholdPx = NetworkUtils.dpToPx(context, 18)
    private val seekBar: BmxSeekbar
    private val maxProgress: Int
    private val unlockProgress: Int
    /**
     * Counts down the unlocked state. Each time Unlocked is shown, the previous timer is cancelled
     * and a new one replaces it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Counts down from an error back to Idle; every changeState call cancels it first.
     */
    private var retryTimer: CountDownTimer? = null
    var accessPanelListener: AccessPanelListener? = null

    fun setSwipeFillColors(@ColorRes color: Int) {
        // The filler that follows the thumb and the background behind the swipe both take the same
        // tint.
        binding.seekbarFiller.backgroundTintList = resources.getColorStateList(color, context.theme)
        binding.swipeFillBackground.backgroundTintList = resources.getColorStateList(color, context.theme)
    }

    /**
     * Kotlin runs property initialisers and init blocks from top to bottom, so binding must be
     * inflated above the init block that reads it.
     */
    var binding: AccessPointSwipeBinding = AccessPointSwipeBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        seekBar = binding.swipeSeekbar
        maxProgress = seekBar.max
        // This is the release point beyond which a drag completes on its own: 60% of max, e.g. 60
        // for a max of 100.
        unlockProgress = (maxProgress * .6).toInt()
        initListeners()
    }

    /**
     * Starts a two-second retry countdown that reports each second to the listener and then ends
     * through onCountdownFinished, back to Idle.
     */
    private fun onDoorOpenFailed() {
        retryTimer = SwipeCountDownTimer(
            2,
            { callback: Int ->
                if (accessPanelListener != null) {
                    accessPanelListener?.onCountdownTick(callback)
                }
            },

            {
                onCountdownFinished()
            }).start()
    }

    private fun showErrorState() {
        binding.swipeRequestingGroup.visibility = GONE
        binding.swipeErrorGroup.visibility = VISIBLE
        onDoorOpenFailed()
    }

    /**
     * Hides all three other groups, so Idle can be entered from any state.
     */
    private fun showIdleState() {
        binding.swipeRequestingGroup.visibility = GONE
        binding.swipeUnlockedGroup.visibility = GONE
        binding.swipeErrorGroup.visibility = GONE
        binding.swipeIdleGroup.visibility = VISIBLE
    }

    private fun notifySwipeUnlocked() {
        accessPanelListener?.onSwipeUnlocked()
    }

    private fun showRequestingState() {
        binding.swipeIdleGroup.visibility = GONE
        binding.swipeRequestingGroup.visibility = VISIBLE
    }

    /**
     * Only the requesting group is hidden here, so this relies on Requesting having come first and
     * hidden the idle group. showErrorState relies on the same order.
     */
    private fun showUnlockedState() {
        binding.swipeRequestingGroup.visibility = GONE
        binding.swipeUnlockedGroup.visibility = VISIBLE
        startCountDownTimer()
    }

    /**
     * Both countdowns end here: the listener is told first, then the view resets to Idle.
     */
    private fun onCountdownFinished() {
        accessPanelListener?.onCountdownEnd()
        changeState(AccessState.Idle())
    }

    /**
     * Stretches the filler from the parent's start to the thumb centre, with width = bar.left +
     * thumb centre x, e.g. 16 + 120 = 136 px. With no thumb the Rect is empty and the width is
     * just bar.left. The current height is kept.
     */
    private fun resizeFiller(bar: SeekBar) {
        val thumb = bar.thumb
        val thumbRect = thumb?.bounds ?: Rect()

        val params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
            bar.left + thumbRect.centerX(),
            binding.seekbarFiller.height
        )
        params.marginStart = 0
        binding.seekbarFiller.layoutParams = params
    }

    private fun initListeners() {
        seekBar.setOnTouchListener(object : OnTouchListener {
            // Subtracted from each later event's x, so that progress follows the distance dragged
            // from where the finger landed.
            private var touchOffsetX: Float? = null
            private var lastRawX = -1.0f
            private var lastRawY = -1.0f
            // While true, MOVE events are swallowed and never reach the SeekBar.
            private var consumeTouch = true

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val bar = v as SeekBar
                resizeFiller(bar)
                if (touchOffsetX != null && event != null) {
                    // The shift comes before the action is checked, and the offset is set only at
                    // DOWN, so the DOWN event itself is never shifted.
                    event.setLocation(event.x - touchOffsetX!!, event.y)
                }
                val action = event?.action
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    touchOffsetX = null
                    // Below 2% of max, e.g. under 2 for a max of 100, a barely moved thumb snaps
                    // back to zero.
                    if (seekBar.progress < (maxProgress * .02)) {
                        // return back to 0 when weak swipe left
                        seekBar.progress = 0
                    }
                    bar.performClick()
                    lastRawX = -1.0f
                    lastRawY = -1.0f
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Marks that a real drag is under way, so onProgressChanged stops forcing
                    // progress to zero.
                    seekBar.setTag(R.id.swipe_seekbar, false)

                    // Vertical movement counts double while the touch is consumed; once a
                    // move is mostly horizontal the touch is no longer consumed.
                    val rawx = event!!.rawX
                    val rawy = event.rawY
                    val dx = abs((rawx - lastRawX).toDouble()).toFloat()
                    var dy = abs((rawy - lastRawY).toDouble()).toFloat()

                    if (consumeTouch && (dy > 0)) {
                        dy *= 2f
                    }

                    lastRawX = rawx
                    lastRawY = rawy
                    // Example: dx 6 against dy 4 doubled to 8 keeps consuming. dx 10 against 8
                    // hands the touch to the SeekBar, and it stays handed over for the rest of the
                    // gesture because consumeTouch is reset only on DOWN.
                    if (consumeTouch && dx > dy) {
                        consumeTouch = false
                    }
                    return consumeTouch
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Shift later touch positions as if the touch began at the threshold
                    touchOffsetX = event!!.x - thresholdPx
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    binding.seekbarFiller.visibility = VISIBLE
                    consumeTouch = true
                    // With this tag true, onProgressChanged undoes any progress jump caused by the
                    // DOWN itself, so tapping the track never moves the thumb. The first MOVE
                    // clears the tag.
                    seekBar.setTag(R.id.swipe_seekbar, true)
                }

                // Returning false lets the SeekBar also handle DOWN, UP and CANCEL in its usual
                // way.
                return false
            }
        })
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                try {
                    var progress = progress
                    // An unset tag, as before any ACTION_DOWN, counts as false.
                    val reset = (bar.getTag(R.id.swipe_seekbar) as? Boolean) == true
                    if (reset) {
                        bar.progress = 0
                        progress = 0
                    }
                    // If the first recorded progress of a drag is already max, e.g. a jump from 0
                    // to max, the drag is reset instead of unlocking. Otherwise the first positive
                    // progress is kept as the drag's start.
                    if (startProgress == 0) {
                        if (progress == bar.max) {
                            bar.progress = 0
                            return
                        }

                        if (progress > 0) {
                            startProgress = progress
                        }
                    }
                    resizeFiller(bar)

                    // A synthetic UP ends the SeekBar's tracking before the state changes to
                    // Requesting and the bar resets. The unlock callback is posted 500 ms later on
                    // the main looper.
                    if (progress == bar.max) {
                        // Fire touch up event on the seek bar
                        bar.dispatchTouchEvent(
                            MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis() + 100,
                                MotionEvent.ACTION_UP, 0f, 0f, 0
                            )
                        )

                        changeState(AccessState.Requesting())
                        // Reset seek bar
                        bar.progress = 0
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({ notifySwipeUnlocked() }, 500)
                    }
                } catch (ex: StackOverflowError) {
                    onCountdownFinished()
                    Logger2.error(
                        "OpenDoorView",
                        "Stackoverflow thrown in onprogresschanged"
                    )
                }
            }

            // Start point of the current drag, compared on release with the unlock threshold.
            private var startProgress = 0
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                startProgress = seekBar.progress
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                // Do not animate when the progress is already at the beginning,
                // or at the end.
                if (bar != null && (bar.progress != bar.max) && (bar.progress != 0)) {
                    // The bar stays disabled for the 200 ms animation and is re-enabled in
                    // onAnimationEnd, so a new drag cannot interrupt it.
                    bar.isEnabled = false
                    // The drag completes only when both the release point and the distance dragged
                    // exceed unlockProgress. With max 100, start 5 and release 70 give 70 > 60 and
                    // 65 > 60, so it runs on to 100. Start 15 and release 70 give a distance of
                    // 55, so it returns to 0.
                    val animator: ValueAnimator = ValueAnimator.ofInt(
                        bar.progress,
                        if (bar.progress > unlockProgress &&
                            `bar`.progress - startProgress > unlockProgress
                        )
                            maxProgress // Continue to unlock
                        else
                            0 // Back to beginning

                    )
                    animator.setDuration(200)
                    animator.addUpdateListener { valueAnimator ->
                        val animProgress = valueAnimator.animatedValue as Int
                        // Each animated value passes through onProgressChanged, so reaching
                        // maxProgress triggers the same unlock path as a finished drag.
                        seekBar.progress =
                            animProgress
                    }
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            bar.isEnabled = true
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    animator.start()
                }
            }
        })
    }

    private fun startCountDownTimer() {
        Logger2.debug(TAG, "startCountDownTimer")
        // Cancelling first keeps only one unlocked countdown running.
        countDownTimer?.cancel()
        countDownTimer =
            SwipeCountDownTimer(delayAfterUnlock, { callback: Int ->
                if (accessPanelListener != null) {
                    accessPanelListener?.onCountdownTick(callback)
                }
            }, {
                onCountdownFinished()
            }).start()
    }

    fun changeState(newState: AccessState) {
        Logger2.debug(TAG, "changeState $newState")
        // Every state change cancels the retry countdown before showing the new state, and
        // showErrorState then starts a fresh one.
        retryTimer?.cancel()

        if (newState is AccessState.Idle) {
            showIdleState()
        } else if (newState is AccessState.Requesting) {
            showRequestingState()
        } else if (newState is AccessState.Unlocked) {
            showUnlockedState()
        } else if (newState is AccessState.Error) {
            showErrorState()
        }
    }

    fun setDelayAfterUnlock(delay: Int) {
        delayAfterUnlock = delay
    }

    /**
     * The first argument is multiplied by 1000, so it counts in seconds, with one tick per second.
     */
    private class SwipeCountDownTimer(
        millis: Int,
        onTimeCountDown: (seconds: Int) -> Unit,
        onFinishFunction: () -> Unit
    ) :
        CountDownTimer((millis * 1000).toLong(), 1000) {

        override fun onFinish() {
            onFinishCallback()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Reports whole seconds rounded up, e.g. 4999 ms left gives 4 + 1 = 5.
            onTickCallback(((millisUntilFinished / 1000).toInt()) + 1)
        }

        private val onTickCallback = onTimeCountDown
        private val onFinishCallback = onFinishFunction

    }

    /**
     * Receives the seconds left on a countdown, the completed swipe, and the end of either
     * countdown.
     */
    interface AccessPanelListener {
        fun onCountdownTick(progress: Int)
        fun onSwipeUnlocked()
        fun onCountdownEnd()
    }

    companion object {
        private const val TAG = "AccessPointSwipeView"
    }
}
