/*
 * Reports the outcome of a Bluetooth door-release request. It shows a short toast for success or
 * failure, and logs error details on unsuccessful responses. On success it logs an "open_door"
 * analytics event with method "bluetooth". Both transport failures and non-success HTTP codes
 * count as failure.
 */
package com.elnorel.elnorel.bluetooth

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.DoorReleaseRequest
import com.elnorel.elnorel.sip.SipManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class ReleaseDoorCallback : Callback<DoorReleaseRequest> {

    private fun showResultToast(isSuccess: Boolean) {
        // Without a context from SipManager no toast is shown. Any exception while building or
        // showing it is printed, not rethrown.
        val context: Context? = SipManager.AppContextProvider.getContext()
        if (context != null) {
            try {
                Toast.makeText(
                    context,
                    if (isSuccess)
                        context.getString(R.string.bluetooth_beacons_door_was_opened)
                    else
                        "Cannot open the door", Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onFailure(call: Call<DoorReleaseRequest?>, t: Throwable) {
        Logger.error("BeaconBR/HTTP:", "onFailure: ", t)
        showResultToast(false)
    }

    override fun onResponse(
        call: Call<DoorReleaseRequest?>,
        response: Response<DoorReleaseRequest>
    ) {
        Logger.info(
            "BeaconBR/HTTP:", "onResponse code:", response.code(),
            ", body: ", response.body()
        )
        showResultToast(response.isSuccessful)
        if (!response.isSuccessful) {
            // The error body is read as a string only for the log line. An IOException while
            // reading it is swallowed, so the log entry may be lost but the callback completes.
            val oAuthResult = response.errorBody()
            try {
                Logger.error(
                    "BeaconBR", "oAuth: bad response:", response.body(),
                    ", error body: ", oAuthResult?.string()
                )
            } catch (e: IOException) {
            }
        } else {
            val params = Bundle()
            params.putString("method", "bluetooth")
            ElnoRelApplication.getAnalytics().logEvent("open_door", params)
        }
    }
}
