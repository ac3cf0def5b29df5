/*
 * An Android screen that unlocks an elevator for the selected unit, then counts down how long
 * access lasts. onCreate reads a panel from the launching intent and the delay and duration
 * settings from the selected unit's building. A tap on the allow button sends the unlock request.
 * A successful response stores the floor and unit label, then startCountdown runs an optional
 * delay timer followed by the access timer. Both timers share the elapsed counter and drive the
 * same label and progress bar. When the access timer ends, the screen returns to the allow state,
 * and onDestroy cancels whichever timers exist.
 */
package com.elnorel.elnorel.legacy.elevator

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.ElevatorApi
import com.elnorel.elnorel.api.ElevatorQueryBody
import com.elnorel.elnorel.api.ElevatorResponse
import com.elnorel.elnorel.api.Elevators
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication

import java.io.IOException

import moe.banana.jsonapi2.HasOne

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ElevatorControlActivity : Activity() {

    /**
     * Intent extra that must hold the panel as a string; if it is absent or yields nothing,
     * onCreate finishes the activity.
     */
    private val panelExtraKey = "com.elnorel.elnorel.legacy.elevator.PANEL"
    /**
     * Stays -1 until a successful unlock response supplies a floor, or stays -1 if the body has
     * none.
     */
    private var floorNumber: Int = -1
    /**
     * Assigned only in a successful unlock response, so it must be set before shareUnlockInfo or
     * showUnlockedStateView reads it.
     */
    private lateinit var unitLabel: String

    /**
     * Set in onCreate before any click listener can fire, because onCreate returns early when it
     * cannot be set.
     */
    private lateinit var panel: Panel
    private var unit: Unit? = null
    /**
     * Access time in seconds, used as the access timer length and as the progress bar maximum.
     */
    private var duration: Int = 0
    /**
     * Seconds to wait before access starts; it stays 0 when the unit has no elevator settings,
     * which makes startCountdown skip the delay timer.
     */
    private var unlockDelay = 0
    /**
     * Seconds counted by whichever timer is running; each timer path resets it to 0 before it
     * starts counting.
     */
    var elapsed = 0
    /**
     * Fallback in seconds for missing elevator settings.
     */
    private val defaultDuration = 30
    /**
     * Both timers are kept in fields so onDestroy can cancel them.
     */
    private var delayTimer: CountDownTimer? = null
    private var accessTimer: CountDownTimer? = null

    /**
     * Builds the same floor and unit text that the unlocked view shows and offers it to any app
     * that accepts plain text.
     */
    private fun shareUnlockInfo() {
        val sharePlainTextIntent = Intent()
        sharePlainTextIntent.action = Intent.ACTION_SEND
        sharePlainTextIntent.putExtra(Intent.EXTRA_TEXT,
                this.getString(R.string.activity_elevator_elevator_is_unlocked_for_you) + "\nFloor " + floorNumber + ", unit " + unitLabel)
        sharePlainTextIntent.type = "text/plain"
        // If no app handles ACTION_SEND, startActivity throws; the exception is caught and logged,
        // so the screen stays open.
        try {
            startActivity(sharePlainTextIntent)
        } catch (e: Exception) {
            Log.d(ElevatorControlActivity::class.java.simpleName, "Error tell visitor " + e.message)
        }
    }

    /**
     * Sends the selected panel and unit as one-to-one relations in the request body, then shows a
     * blocking dialog until the async callback runs.
     */
    private fun unlockElevator2() {
        val elevatorQueryBody = ElevatorQueryBody()
        elevatorQueryBody.panel = HasOne(panel)
        elevatorQueryBody.unit = HasOne(unit)
        val api = RetrofitSingleton.getRetrofit().create(ElevatorApi::class.java)
        val call = api.unlockElevator(elevatorQueryBody)
        val pd = ProgressDialog(this)
        pd.setMessage(this.getString(R.string.elevator_control_activity_loading) + "...")
        // Because the dialog cannot be cancelled, it blocks further taps until onFailure or
        // onResponse dismisses it.
        pd.setCancelable(false)
        pd.show()
        Log.i("elevator", "elevator call, panel:" + panel + " unit:" + unit)
        call.enqueue(object : Callback<ElevatorResponse> {
            override fun onFailure(call: Call<ElevatorResponse>, t: Throwable) {
                // The dialog is dismissed only while the activity is not finishing.
                if (!isFinishing) {
                    pd.dismiss()
                }
                // Only unknown-host and timeout failures show a toast; every other failure is only
                // logged.
                if (!isFinishing && t.message != null) {
                    if (t.message!!.contains("Unable to resolve host")) {
                        Toast.makeText(this@ElevatorControlActivity, getString(R.string.internet_problems), Toast.LENGTH_LONG).show()
                    } else if (t.message!!.contains("timed out")) {
                        Toast.makeText(this@ElevatorControlActivity, getString(R.string.internet_problems), Toast.LENGTH_LONG).show()
                    }
                }
                Log.i("elevator", "failure " + t.message)
            }

            override fun onResponse(call: Call<ElevatorResponse>, response: Response<ElevatorResponse>) {
                // The dialog is dismissed only while the activity is not finishing.
                if (!isFinishing) {
                    pd.dismiss()
                }
                // Only a 2xx response starts the countdown and logs the analytics event; any other
                // code is only logged.
                if (response.isSuccessful) {
                    floorNumber = response.body()?.floorNumber ?: -1
                    // If the label is null, toString turns it into the text "null", so unitLabel
                    // is always assigned on success.
                    unitLabel = response.body()?.unitLabel.toString()

                    // Uses the duration and unlockDelay that onCreate computed.
                    startCountdown()
                    val bundle = Bundle()
                    bundle.putString("method", "home")
                    ElnoRelApplication.getAnalytics().logEvent("unlock_elevator", bundle)
                    Log.i("elevator", "success on response " + response.code())
                } else {
                    Log.i("elevator", "failure on response " + response.code())
                }
            }
        })
    }

    /**
     * Slides the view down by its own height over 500 ms.
     */
    private fun slideViewOut(view: View) {
        val slideOut = TranslateAnimation(0f, 0f, 0f, view.height.toFloat())
        slideOut.duration = 500
        // With fillAfter, the view stays at the moved position; its visibility is not changed.
        slideOut.fillAfter = true

        view.startAnimation(slideOut)
    }

    /**
     * Returns the layout to the state before unlocking: the first allow button is visible and
     * enabled, and the second button, progress area and share container are hidden.
     */
    private fun resetToAllowStateView() {
        findViewById<View>(R.id.activity_elevator_allow_access).visibility = View.VISIBLE
        findViewById<View>(R.id.activity_elevator_allow_access).isEnabled = true
        findViewById<Button>(R.id.activity_elevator_allow_access2).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.activity_elevator_progressbar_layout).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_tell_visitor_container).visibility = View.INVISIBLE
    }

    /**
     * Swaps the allow button for the second button and shows the progress area and share container
     * with the floor and unit text.
     */
    private fun showUnlockedStateView() {
        findViewById<TextView>(R.id.activity_elevator_elevator_is_unlocked).text = this.getString(R.string.activity_elevator_elevator_is_unlocked_for_you) + "\nFloor " + floorNumber + ", unit " + unitLabel
        findViewById<View>(R.id.activity_elevator_allow_access2).visibility = View.VISIBLE
        findViewById<View>(R.id.activity_elevator_allow_access).visibility = View.INVISIBLE
        findViewById<View>(R.id.activity_elevator_progressbar_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_tell_visitor_container).visibility = View.VISIBLE
    }

    private fun slideViewIn(view: View) {
        // The view is made visible before the animation so it is drawn while it slides up from one
        // height below.
        view.visibility = View.VISIBLE

        val slideIn = TranslateAnimation(0f, 0f, view.height.toFloat(), 0f)
        slideIn.duration = 500
        slideIn.fillAfter = true

        view.startAnimation(slideIn)
    }

    /**
     * Creates the access timer, then either starts it right away or runs a delay timer first whose
     * onFinish starts it.
     */
    private fun startCountdown() {
        val timerSecondInterval = 1000
        // Multiplying by 1000L computes the length in Long milliseconds, with one tick per second.
        val countDownTimer = object : CountDownTimer(duration * 1000L, timerSecondInterval.toLong()) {
            // On finish, the button text is restored, the state is reset and elapsed is set to 0,
            // so the next unlock starts clean. The share container slides out and the scroll view
            // returns to the top.
            override fun onFinish() {
                findViewById<Button>(R.id.activity_elevator_allow_access).text = getString(R.string.activity_elevator_allow_elevator_access)
                resetToAllowStateView()
                this@ElevatorControlActivity.elapsed = 0
                findViewById<TextView>(R.id.activity_elevator_allow_tv3).text = "0"
                findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).progress = 0


                val v: View = findViewById(R.id.ll_tell_visitor_container)
                slideViewOut(v)
                (findViewById<ScrollView>(R.id.activity_elevator_scroll_view)).post { findViewById<ScrollView>(R.id.activity_elevator_scroll_view).fullScroll(View.FOCUS_UP) }
            }

            override fun onTick(l: Long) {
                // Each tick adds one second. For example, with duration 90 the first tick gives
                // elapsed 1 and 89 seconds left, which is 1 minute and 29 seconds, so the label
                // shows "1:29".
                this@ElevatorControlActivity.elapsed++
                var timeLeftSeconds = duration - this@ElevatorControlActivity.elapsed
                val minutesLeft = timeLeftSeconds / 60
                timeLeftSeconds %= 60
                val timeLeftSecondsString: String
                // Pads single-digit seconds, so 5 becomes "05" and the label reads "0:05" rather
                // than "0:5".
                timeLeftSecondsString = if (timeLeftSeconds < 10) {
                    "0$timeLeftSeconds"
                } else {
                    "" + timeLeftSeconds
                }
                val text = minutesLeft.toString() + ":" + timeLeftSecondsString
                findViewById<TextView>(R.id.activity_elevator_allow_tv3).text = text
                // The progress bar max was set to duration, so the bar shrinks from full toward 0.
                findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).progress = duration - this@ElevatorControlActivity.elapsed
            }
        }

        accessTimer = countDownTimer

        // With no delay, the progress bar is set to full and the unlocked view appears right away
        // before the timer starts.
        if (unlockDelay == 0) {
            this@ElevatorControlActivity.elapsed = 0
            findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).max = duration
            findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).progress = duration
            val v: View = findViewById(R.id.ll_tell_visitor_container)
            slideViewIn(v)
            (findViewById<ScrollView>(R.id.activity_elevator_scroll_view)).post { findViewById<ScrollView>(R.id.activity_elevator_scroll_view).fullScroll(View.FOCUS_DOWN) }
            showUnlockedStateView()
            countDownTimer.start()
        } else {
            findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).max = unlockDelay
            findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).progress = unlockDelay
            findViewById<ConstraintLayout>(R.id.activity_elevator_progressbar_layout).visibility = View.VISIBLE
            findViewById<Button>(R.id.activity_elevator_allow_access).text = this.getString(R.string.elevator_control_activity_unlock_delay)
            // The allow button is disabled during the delay so no second unlock request can be
            // sent.
            findViewById<Button>(R.id.activity_elevator_allow_access).isEnabled = false
            elapsed = 0
            // Wait out the unlock delay first, then run the access countdown
            delayTimer = object : CountDownTimer(unlockDelay * 1000L, timerSecondInterval.toLong()) {
                // At the end of the delay, the screen switches to the unlocked view. It resets the
                // shared elapsed counter and sets the bar to the access duration, then starts the
                // access timer.
                override fun onFinish() {
                    showUnlockedStateView()

                    slideViewIn(findViewById(R.id.ll_tell_visitor_container))
                    this@ElevatorControlActivity.elapsed = 0
                    findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).max = duration
                    findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).progress = duration
                    countDownTimer.start()
                    (findViewById<ScrollView>(R.id.activity_elevator_scroll_view)).post { findViewById<ScrollView>(R.id.activity_elevator_scroll_view).fullScroll(View.FOCUS_DOWN) }
                }

                override fun onTick(l: Long) {
                    // For example, with unlockDelay 10 the first tick gives elapsed 1, so the
                    // label shows "0:09" and the progress is 9 out of 10.
                    this@ElevatorControlActivity.elapsed++
                    var timeLeftSeconds = unlockDelay - this@ElevatorControlActivity.elapsed
                    val minutesLeft = timeLeftSeconds / 60
                    timeLeftSeconds %= 60
                    val timeLeftSecondsString: String
                    timeLeftSecondsString = if (timeLeftSeconds < 10) {
                        "0$timeLeftSeconds"
                    } else {
                        "" + timeLeftSeconds
                    }
                    val text = minutesLeft.toString() + ":" + timeLeftSecondsString
                    findViewById<TextView>(R.id.activity_elevator_allow_tv3).text = text
                    findViewById<ProgressBar>(R.id.activity_elevator_progressbar2).progress = unlockDelay - this@ElevatorControlActivity.elapsed
                }
            }.start()
        }
    }

    /**
     * Wires the buttons, sets the initial visibility, loads the panel and the elevator settings,
     * then writes the access time as text.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_elevator)
        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        this.findViewById<Button>(R.id.activity_elevator_allow_access).setOnClickListener { unlockElevator2() }
        this.findViewById<Button>(R.id.activity_elevator_share_panel_id2).setOnClickListener { shareUnlockInfo() }

        val b1 = this.findViewById<Button>(R.id.activity_elevator_allow_access)
        b1.visibility = View.VISIBLE

        val b2 = this.findViewById<Button>(R.id.activity_elevator_allow_access2)
        b2.visibility = View.INVISIBLE

        findViewById<LinearLayout>(R.id.ll_tell_visitor_container).visibility = View.INVISIBLE

        val panelExtraStr = intent.getStringExtra(panelExtraKey)

        try {
            if (panelExtraStr == null) {
                // A missing extra and a null result are both turned into IOException so that one
                // catch finishes the activity.
                throw IOException("EXTRA_PANEL param is null")
            }

            val moshi = RetrofitSingleton.generateMoshi()
            val panelAdapter = moshi.a(Panel::class.java)

            panel = panelAdapter.c(panelExtraStr) ?: throw IOException("Parsed null from EXTRA_PANEL")
        } catch (e: IOException) {
            Log.e("ElevatorControl", "Exception: ", e)
            finish()
            // The return keeps the rest of onCreate from using panel when it was never assigned.
            return
        }

        Log.i("ElevatorControl", "panel id " + panel.longId)
        Log.i("ElevatorControl", "unit id: " + User.getSelectedUnit()?.id)

        // The unit may be null; in that case the request wraps a null relation.
        unit = User.getSelectedUnit()

        val elevators: Elevators? = User.getSelectedUnit()?.zone?.building?.elevator

        if (elevators != null) {
            // When an elevator object exists, each value it lacks falls back to defaultDuration.
            unlockDelay = elevators.delay ?: defaultDuration
            duration = elevators.duration ?: defaultDuration
        } else {
            duration = defaultDuration
        }

        // Splits duration for the description. For example, 90 gives 1 and 30, 30 gives 0 and 30,
        // and 120 gives 2 and 0.
        val numberOfMinutes = duration / 60
        val numberOfSeconds = duration % 60
        val minutesString: String
            val secondsString: String
            // The singular form is used below 2, so both 0 and 1 take the singular string.
            minutesString = if (numberOfMinutes < 2) {
                this.getString(R.string.elevator_control_activity_minute)
            } else {
                this.getString(R.string.elevator_control_activity_minutes)
            }
            secondsString = if (numberOfSeconds < 2) {
                this.getString(R.string.elevator_control_activity_second)
            } else {
                this.getString(R.string.elevator_control_activity_seconds)
            }
            // Whole minutes leave out the seconds part, and under a minute leaves out the minutes
            // part. For example, 90 produces description, 1, the minute string, 30, then the
            // seconds string.
            if (numberOfMinutes == 0) {
                findViewById<TextView>(R.id.activity_elevator_description1).text = this.getString(R.string.activity_elevator_description) + " " + numberOfSeconds + " " + secondsString + "."
            } else if (numberOfSeconds == 0) {
                findViewById<TextView>(R.id.activity_elevator_description1).text = this.getString(R.string.activity_elevator_description) + " " + numberOfMinutes + " " + minutesString + "."
            } else {
                findViewById<TextView>(R.id.activity_elevator_description1).text = this.getString(R.string.activity_elevator_description) + " " + numberOfMinutes + " " + minutesString + " " + numberOfSeconds + " " + secondsString + "."
            }
        }

        override fun onPause() {
            super.onPause()
            // Passing 0 and 0 disables the transition animation.
            overridePendingTransition(0, 0)
        }

        override fun onResume() {
            super.onResume()
            ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Elevator screen", null)
        }

        override fun onDestroy() {
            // Cancelling both timers stops their callbacks from updating views after the activity
            // is destroyed.
            delayTimer?.cancel()
            accessTimer?.cancel()
            super.onDestroy()
        }
    }
