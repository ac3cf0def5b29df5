/*
 * Lets the user unlock a building elevator and shows a countdown of how long it stays unlocked.
 * onCreate reads a Panel from a JSON intent extra and takes the delay and duration from the
 * selected unit's elevator. The allow button calls requestElevatorUnlock, which posts the panel
 * and unit to the unlock API. On a successful response it stores the floor and unit label and
 * calls startUnlockCountdown. That method runs an optional delay timer, then the duration timer,
 * both counting on the shared elapsedSeconds field, and returns the screen to the allow state at
 * the end; onDestroy cancels both timers.
 */
package com.elnorel.elnorel.elevator

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Toast

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Elevator
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User

import moe.banana.jsonapi2.HasOne

import java.io.IOException

import kotlinx.android.synthetic.main.activity_elevator.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ElevatorControlActivity : Activity() {

    /**
     * Unlock length used when the elevator gives no duration or the selected unit has no elevator.
     */
    private val defaultDurationSeconds: Int = 30

    /**
     * Seconds counted by whichever timer is running. It is reset to 0 before each timer starts, so
     * remaining time is always delay or duration minus this value.
     */
    var elapsedSeconds: Int = 0

    private lateinit var panel: Panel
    private var unit: Unit? = null

    /**
     * Stays -1 until a successful response, and becomes -1 again if that response has no floor
     * number.
     */
    private var floor: Int = -1
    /**
     * Assigned only in a successful unlock response; showUnlockedState and shareUnlockMessage read
     * it, so it must be set before they run.
     */
    private lateinit var unitLabel: String

    private var delaySeconds: Int = 0
    private var durationSeconds: Int = 0

    private var delayTimer: CountDownTimer? = null
    private var unlockTimer: CountDownTimer? = null
    /**
     * Intent extra key whose value is the Panel serialized as a JSON string.
     */
    val panelExtraKey = "com.elnorel.elnorel.elevator.PANEL"



    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elevator)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        bt_allow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                requestElevatorUnlock()

            }
        })

        bt_tell_visitor.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

               shareUnlockMessage()

            }
        })

        // Initial state: only the allow button is shown; the unlocked badge and the share section
        // stay hidden until the countdown starts.
        bt_allow.visibility = View.VISIBLE
        bt_unlocked.visibility = View.INVISIBLE
        ll_tell_visitor_container.visibility = View.INVISIBLE


        val panelString = intent.getStringExtra(panelExtraKey)


        // A missing or unparsable extra is turned into an IOException, so both cases close the
        // screen the same way.
        try {

            if (panelString == null) {

                throw IOException("EXTRA_PANEL param is null")

            }

            val adapter = RetrofitSingleton.generateMoshi().adapter<Panel>(Panel::class.java)
            this.panel = adapter.fromJson(panelString) ?: throw IOException("Parsed null from EXTRA_PANEL")

        } catch (e: IOException) {

            Log.e("ElevatorControl", "Exception: ", e)

            finish()

            // Returning here keeps the rest of onCreate from reading the lateinit panel, which was
            // never assigned.
            return
        }

        Log.i("ElevatorControl", "panel id ${panel.longId.toString()}")
        Log.i("ElevatorControl", "unit id: ${User.getSelectedUnit()?.id.toString()}")


        // May be null; it is still wrapped in HasOne when the unlock request is built.
        unit = User.getSelectedUnit()


        val elevator: Elevator? = User.getSelectedUnit()?.zone?.building?.elevator

        if(elevator != null) {
            // A missing delay means the unlock starts at once; a missing duration falls back to 30
            // seconds.
            delaySeconds = elevator.delay ?: 0

            durationSeconds = elevator.duration ?: defaultDurationSeconds

        } else {

            durationSeconds = defaultDurationSeconds
        }


        // Example: 90 seconds gives 1 minute and 30 seconds. Since 1 is under 2, this reads "1
        // minute 30 seconds"; 120 takes the seconds == 0 branch, giving "2 minutes".
        val minutes = ((durationSeconds / 60))
        val seconds  = durationSeconds % 60

        var minutesString = if(minutes < 2) getString(R.string.elevator_control_activity_minute) else getString(R.string.elevator_control_activity_minutes)
        var secondsString = if(seconds < 2) getString(R.string.elevator_control_activity_second) else getString(R.string.elevator_control_activity_seconds)


        if(minutes == 0) {

            tv_description.text = getString(R.string.activity_elevator_description)+" $seconds $secondsString."

        } else if(seconds == 0) {

            tv_description.text = getString(R.string.activity_elevator_description)+" $minutes $minutesString."

        } else {

            tv_description.text = getString(R.string.activity_elevator_description)+" $minutes $minutesString $seconds $secondsString."
        }

    }

    override fun onPause() {

        super.onPause()

        // Zero resources turn off the transition animation when this screen is paused or left.
        overridePendingTransition(0, 0)
    }

    private fun requestElevatorUnlock(){

        val elevatorQueryBody = Elevator.ElevatorQueryBody()

        // The request body links the panel and the unit as to-one relationships.
        elevatorQueryBody.setPanel(HasOne(panel))
        elevatorQueryBody.setUnit(HasOne(unit))


        val elevator = RetrofitSingleton.getRetrofit().create(Elevator.ElevatorApi::class.java)

        val call: Call<Elevator.ElevatorResponse> = elevator.unlockElevator(elevatorQueryBody)

        // The dialog cannot be cancelled, so the user cannot tap allow again until the callback
        // dismisses it.
        val dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.elevator_control_activity_loading) + "...")
        dialog.setCancelable(false)
        dialog.show()

        Log.i("elevator", "elevator call, panel:$panel unit:$unit")


        call.enqueue(object : Callback<Elevator.ElevatorResponse> {


            override fun onResponse(
                call: retrofit2.Call<Elevator.ElevatorResponse>,
                response: Response<Elevator.ElevatorResponse>
            ) {


                // Dismissing only while the activity is not finishing avoids touching a window
                // that is being torn down.
                if (!isFinishing) {
                    dialog.dismiss()
                }

                if(response.isSuccessful) {

                    // A missing body or floor gives -1. A missing label becomes the text "null",
                    // because toString is called on the nullable result.
                    floor = response.body()?.floorNumber ?: -1
                    unitLabel = response.body()?.unitLabel.toString()



                    startUnlockCountdown()

                    val bundle = Bundle()
                    bundle.putString("method", "home")
                    ElnoRelApplication.getAnalytics().a("unlock_elevator", bundle)


                    Log.i("elevator","success on response ${response.code()}")

                } else {

                    // A non-2xx code is only logged; the screen stays in the allow state with no
                    // message to the user.
                    Log.i("elevator","failure on response ${response.code()}")
                }


            }

            override fun onFailure(call: Call<Elevator.ElevatorResponse>, t: Throwable) {

                if(!isFinishing) {
                    dialog.dismiss()
                }

                if(!isFinishing) {
                    // Only host-resolution and timeout messages show a toast; any other failure is
                    // only logged.
                    t.message?.apply {

                        if(contains("Unable to resolve host")) {
                            Toast.makeText(this@ElevatorControlActivity, getString(R.string.internet_problems), Toast.LENGTH_LONG).show()
                        }else if (contains("timed out")) {

                            Toast.makeText(this@ElevatorControlActivity, getString(R.string.internet_problems), Toast.LENGTH_LONG).show()
                        }
                    }
                }



                Log.i("elevator","failure ${t.message}")
            }
        })
    }


    /**
     * Chooses between starting the duration timer at once and running a delay timer first. Both
     * timers tick every second and turn elapsedSeconds into an m:ss label and a progress value.
     */
    private fun startUnlockCountdown() {

        // -----------------------------------  UNLOCK COUNTDOWN TIMER -------------------------------------------------------

        val durationTimer = object : CountDownTimer(durationSeconds * 1000L, 1000) {

            // Example: with a 65 second duration, the first tick gives remaining 64, shown as
            // "1:04", and the progress bar drops to 64.
            override fun onTick(millisUntilFinished: Long) {

                elapsedSeconds += 1

                val countingSecondsActual = durationSeconds - elapsedSeconds

                var seconds = countingSecondsActual%60

                var secondsString = ""

                // Pads single-digit seconds so 5 shows as "05".
                if(seconds < 10) secondsString = "0$seconds" else secondsString = "$seconds"


                val secondsRemaining = "${countingSecondsActual/60}:$secondsString"

                tv_timer.text = "$secondsRemaining"
                pb_timer_progress.progress = countingSecondsActual


            }

            // Returns the screen to the allow state, clears the counter and timer display, and
            // scrolls back to the top.
            override fun onFinish() {

                   // back to the allow state once the unlock time is over
                   bt_allow.text = getString(R.string.activity_elevator_allow_elevator_access)

                   showAllowState()

                   elapsedSeconds = 0

                   tv_timer.text = "0"
                   pb_timer_progress.progress = 0

                   slideViewOut(ll_tell_visitor_container)



                   // Posting runs the scroll after pending layout, so it uses the final layout.
                   scroll_view.post(object : Runnable {

                       override fun run() {

                           scroll_view.fullScroll(View.FOCUS_UP)
                       }
                   })





               }
           }

           // Kept in a field so onDestroy can cancel it; the delay timer is stored in delayTimer
           // for the same reason.
           unlockTimer = durationTimer

           // With no delay, the unlocked state and the duration countdown begin immediately, with
           // the progress bar scaled to the duration.
           if (delaySeconds == 0) {

               elapsedSeconds = 0

               pb_timer_progress.max = durationSeconds
               pb_timer_progress.progress = durationSeconds




               slideViewIn(ll_tell_visitor_container)
               scroll_view.post(object : Runnable {
                   override fun run() {
                       scroll_view.fullScroll(View.FOCUS_DOWN)
                   }
               })

               showUnlockedState()

               durationTimer.start()


        } else {

               // During the delay, the bar is scaled to the delay, and the allow button is
               // disabled and shows the delay text.
               pb_timer_progress.max = delaySeconds
               pb_timer_progress.progress = delaySeconds

               top_bar.visibility = View.VISIBLE

               bt_allow.text = getString(R.string.elevator_control_activity_unlock_delay)
               bt_allow.isEnabled = false



               elapsedSeconds = 0

               // count down the unlock delay first, then start the duration timer
               delayTimer = object: CountDownTimer(delaySeconds * 1000L, 1000) {

                   override fun onTick(millisUntilFinished: Long) {

                       elapsedSeconds += 1

                       val countingSecondsActual = delaySeconds - elapsedSeconds

                       var seconds = countingSecondsActual % 60

                       var secondsString = ""

                       if (seconds < 10) secondsString = "0$seconds" else secondsString = "$seconds"


                       val secondsRemaining = "${countingSecondsActual / 60}:$secondsString"

                       tv_timer.text = "$secondsRemaining"
                       pb_timer_progress.progress = countingSecondsActual


                   }

                   // When the delay ends, the bar is rescaled to the duration before the duration
                   // timer starts, so progress again runs from full down to 0.
                   override fun onFinish() {

                       showUnlockedState()
                       slideViewIn(ll_tell_visitor_container)
                       elapsedSeconds = 0


                       pb_timer_progress.max = durationSeconds
                       pb_timer_progress.progress = durationSeconds


                        durationTimer.start()

                       scroll_view.post(object : Runnable {
                           override fun run() {
                               scroll_view.fullScroll(View.FOCUS_DOWN)
                           }
                       })

                   }
               }.start()


           }



    }


    /**
     * Shows and re-enables the allow button and hides the unlocked badge, top bar and share
     * section.
     */
    private fun showAllowState() {

        bt_allow.visibility = View.VISIBLE
        bt_allow.isEnabled = true
        bt_unlocked.visibility = View.INVISIBLE

        top_bar.visibility = View.INVISIBLE
        ll_tell_visitor_container.visibility = View.INVISIBLE
    }


    /**
     * Builds the badge text from floor and unitLabel, matching the text that shareUnlockMessage
     * sends.
     */
    private fun showUnlockedState() {

        bt_elevator_text.text = "${getString(R.string.activity_elevator_elevator_is_unlocked_for_you)}\nFloor $floor, unit $unitLabel"

        bt_unlocked.visibility = View.VISIBLE
        bt_allow.visibility = View.INVISIBLE

        top_bar.visibility = View.VISIBLE
        ll_tell_visitor_container.visibility = View.VISIBLE
    }


    /**
     * Sends the floor and unit text as plain text through ACTION_SEND. A failure to start the
     * chooser target is only logged.
     */
    private fun shareUnlockMessage() {

        val sharingIntent = Intent()
        sharingIntent.setAction(Intent.ACTION_SEND)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "${getString(R.string.activity_elevator_elevator_is_unlocked_for_you)}\nFloor $floor, unit $unitLabel" )
        sharingIntent.setType("text/plain")

        try {
            startActivity(sharingIntent)
        } catch (e: Exception) {
            Log.d(ElevatorControlActivity::class.java.simpleName, "Error tell visitor ${e.message}")
        }

    }


    override fun onResume() {

        super.onResume()

        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Elevator screen", null)

    }

    /**
     * Cancelling both timers stops callbacks from updating views after the activity is destroyed.
     */
    override fun onDestroy() {

        delayTimer?.cancel()
        unlockTimer?.cancel()

        super.onDestroy()
    }

    /**
     * Makes the view visible, then slides it up from one view-height below into place over 500 ms.
     * fillAfter keeps it at the final position.
     */
    private fun slideViewIn(view: View) {
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(0f, 0f, view.height.toFloat(), 0f)
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    /**
     * Slides the view one height down and holds it there, but leaves its visibility as it is.
     */
    private fun slideViewOut(view: View) {
        val animate = TranslateAnimation(0f, 0f, 0f, view.height.toFloat())
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

}
