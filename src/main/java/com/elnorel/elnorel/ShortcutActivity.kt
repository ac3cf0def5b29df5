/*
 * Opens a door from a shortcut without showing a screen. It accepts only the shortcut_open_door
 * action and rebuilds a Panel and a Unit from JSON string extras using the Moshi instance from
 * RetrofitSingleton. It then sends an asynchronous door release request with the Bluetooth method.
 * The activity finishes in onStart, so the only feedback is a toast from the Retrofit callback,
 * and a successful response also notifies DoorOpenTracker.
 */
package com.elnorel.elnorel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.elnorel.elnorel.api.APIDoor
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.DoorReleaseRequest
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.tracking.door.DoorOpenTracker
import com.squareup.moshi.JsonAdapter
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShortcutActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    Logger.error(LOG_TAG, "onCreate: ")
    super.onCreate(savedInstanceState)
    val intent: Intent = getIntent()
    // Any other action ends the activity before any parsing or network work.
    if (SHORTCUT_OPEN_DOOR_ACTION != intent.action) {
      finish()
      return
    }
    val panelStr: String? = getIntent().getStringExtra(PARCEL_PANEL)
    val panel: Panel
    try {
      val adapter: JsonAdapter<Panel> = RetrofitSingleton.generateMoshi().adapter(Panel::class.java)
      // A missing extra and a JSON literal null both become IOException, so a single catch path
      // logs the problem and finishes without sending a request.
      if (panelStr == null) {
        throw IOException("Empty panel param")
      }
      panel = adapter.fromJson(panelStr) ?: throw IOException("Empty panel param")
    } catch (io: IOException) {
      Logger.error(LOG_TAG, "Exception: ", io)
      finish()
      return
    }
    // Decoded the same way as the panel; if either one fails, the activity stops before any
    // network call.
    val unitStr: String? = getIntent().getStringExtra(PARCEL_UNIT)
    val unit: Unit
    try {
      val adapter: JsonAdapter<Unit> = RetrofitSingleton.generateMoshi().adapter(Unit::class.java)
      if (unitStr == null) {
        throw IOException("Empty unit param")
      }
      unit = adapter.fromJson(unitStr) ?: throw IOException("Empty unit param")
    } catch (io: IOException) {
      Logger.error(LOG_TAG, "Exception: ", io)
      finish()
      return
    }
    val request: DoorReleaseRequest = DoorReleaseRequest()
    // Every shortcut request uses the BLUETOOTH release method.
    request.method = Door.ReleaseMethod.BLUETOOTH
    request.unit = j.a.a.f_2(unit)
    request.panel = j.a.a.f_2(panel)
    val service: APIDoor = RetrofitSingleton.getRetrofit(this).create(APIDoor::class.java);
    // enqueue returns at once and the callbacks run later. By then onStart may already have
    // finished this activity, which is why showResult guards the toast.
    service.doorReleaseRequest(request)
        .enqueue(object : Callback<DoorReleaseRequest> {
          override fun onResponse(call: Call<DoorReleaseRequest>, response: Response<DoorReleaseRequest>) {
            Logger.info(LOG_TAG + "/HTTP:", "onResponse code:", response.code(), ", body: ", response.body())
            // The toast reflects only the HTTP status. A successful code shows the door-open text,
            // while any other response or a network failure shows the fixed error text.
            showResult(response.isSuccessful())
            if (!response.isSuccessful()) {
              val errBody: ResponseBody? = response.errorBody()
              // Reading the error body can throw IOException. It is ignored, so a logging failure
              // cannot change the result already shown.
              try {
                Logger.error(
                    LOG_TAG, "oAuth: bad response:", response.body(),
                    ", error body: ", errBody?.string())
              } catch (io: IOException) { // ignore
              }
            } else {
              val bundle: Bundle = Bundle()
              bundle.putString("method", "shortcut")
              ElnoRelApplication.getTracker().a("open_door", bundle)
              DoorOpenTracker.onDoorOpened()
            }
          }

          override fun onFailure(call: Call<DoorReleaseRequest>, t: Throwable) {
            Logger.error(LOG_TAG + "/HTTP:", "onFailure: ", t)
            showResult(false)
          }

          private fun showResult(success: Boolean) {
            try {
              Toast.makeText(this@ShortcutActivity,
                  if (success) getString(R.string.shortcut_door_is_open) else "Cannot open the door",
                  Toast.LENGTH_SHORT
              ).show()
            } catch (e: Exception) {
              e.printStackTrace()
            }

          }
        })
  }

  /**
   * Finishing here keeps the activity from showing a screen, while the request queued in onCreate
   * keeps running.
   */
  override fun onStart() {
    super.onStart()
    finish()
  }

  companion object {
    private val LOG_TAG = "ShortcutActivity"
    private const val SHORTCUT_OPEN_DOOR_ACTION = "shortcut_open_door"
    private const val PARCEL_PANEL = "parcel_panel"
    private const val PARCEL_UNIT = "parcel_unit"
  }
}
