/*
 * Reports how a widget door-release request turned out. A successful HTTP status logs an
 * "open_door" analytics event tagged with method "widget" and shows a long confirmation toast. An
 * error status or a transport failure is logged and shown as a short connection-problem toast.
 */
package com.elnorel.elnorel.widget

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.DoorReleaseRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DoorReleaseCallback(
    private val context: Context
) : Callback<DoorReleaseRequest> {

    override fun onResponse(
        call: Call<DoorReleaseRequest>?,
        response: Response<DoorReleaseRequest>?
    ) {
        Logger.info("PanelWidget", "http request finished: " + response?.code())

        // Comparing with true makes a null response count as an error, so it takes the else
        // branch.
        if (response?.isSuccessful == true) {
            val bundle = Bundle()
            bundle.putString("method", "widget")
            ElnoRelApplication.getAnalytics().logEvent("open_door", bundle)

            Toast.makeText(context, context.getString(R.string.panel_widget_door_opened), Toast.LENGTH_LONG).show()
        } else {
            // The response and its error body may both be null; the logged text then reads null.
            val text = response?.errorBody()?.string()
            Logger.error("PanelWidget", "http request finished with error: $text")
            Toast.makeText(context, R.string.internet_problems, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailure(call: Call<DoorReleaseRequest>?, t: Throwable?) {
        Logger.error("PanelWidget", "http request finished with error: ", t)
        Toast.makeText(context, R.string.internet_problems, Toast.LENGTH_SHORT).show()
    }
}
