/*
 * Reports how a widget elevator-unlock request turned out, through a toast and the logs. A
 * successful status shows a long confirmation toast and logs an "unlock_elevator" analytics event
 * with method "widget". An error status shows the connection-problem toast. Every toast goes
 * through showToast, so a null context only stops the toast; logging and analytics still run.
 */
package com.elnorel.elnorel.widget

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Elevator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ElevatorUnlockCallback(
    private val context: Context?
) : Callback<Elevator.ElevatorResponse> {

    override fun onResponse(
        call: Call<Elevator.ElevatorResponse>,
        response: Response<Elevator.ElevatorResponse>
    ) {
        // isSuccessful covers 2xx codes; any other code, such as 401 or 500, takes the else
        // branch.
        if (response.isSuccessful) {
            showToast(R.string.panel_widget_elevator_unlocked)
            val bundle = Bundle()
            bundle.putString("method", "widget")
            ElnoRelApplication.getAnalytics().logEvent("unlock_elevator", bundle)

            Logger.info("elevator", "success on response " + response.code())
        } else {
            showToast(R.string.internet_problems)
            Logger.info("elevator", "failure on response " + response.code())
        }
    }

    override fun onFailure(call: Call<Elevator.ElevatorResponse>, t: Throwable) {
        val errorDescription = t.message

        // Only failures whose message mentions an unresolved host or a timeout show a toast. Any
        // other failure, or one with a null message, is only logged below.
        if (errorDescription != null) {
            if (errorDescription.contains("Unable to resolve host")) {
                showToast(R.string.internet_problems)
            } else if(errorDescription.contains("timed out")) {
                showToast(R.string.internet_problems)
            }
        }

        Logger.info("elevator", "failure " + t.message)
    }

    /**
     * context may be null here, in which case the toast is skipped.
     */
    private fun showToast(resId: Int) {
        val ctx = context ?: return
        Toast.makeText(ctx, ctx.getString(resId), Toast.LENGTH_LONG).show()
    }
}
