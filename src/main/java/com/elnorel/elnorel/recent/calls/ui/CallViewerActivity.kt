/*
 * Shows one call log entry that arrives as JSON text in an intent extra. onCreate parses it into a
 * CallLog with Moshi and closes the screen if the extra is missing, the parse fails or the result
 * is null. The parsed entry then sets the toolbar title and subtitle, the background colour and
 * heading chosen from the call status, and the panel name line. It also loads a snapshot through
 * Universal Image Loader into a zoomable PhotoView. When the bitmap arrives, a posted runnable
 * sets the zoom levels from the proportions of the bitmap and the view on screen.
 */
package com.elnorel.elnorel.recent.calls.ui

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Call
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.recent.calls.data.CallLog
import com.elnorel.elnorel.recent.common.json.JsonParser
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Activity shows the details of a single call log entry.
 */
class CallViewerActivity : BaseActivity() {

    private var rootView: View? = null
    private var titleView: TextView? = null
    private var panelContentView: TextView? = null
    private var timeView: TextView? = null
    private var photoView: PhotoView? = null

    /**
     * Set only in onCreate from the intent JSON; every later step reads it, and onCreate finishes
     * before touching any view while it is still null.
     */
    private var callLog: CallLog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra there is nothing to show, so the activity closes before inflating a
        // layout.
        if (!intent.hasExtra(PARCELABLE_CALL_LOG_KEY)) {
            finish()
            return
        }

        val json = intent.getStringExtra(PARCELABLE_CALL_LOG_KEY)
        try {
            callLog = JsonParser.moshi().adapter(CallLog::class.java).fromJson(json)
            // Moshi's fromJson returns null for a JSON null literal, so that case takes the same
            // IOException path as malformed input.
            if (callLog == null) {
                throw IOException("Empty json")
            }
        } catch (e: IOException) {
            Logger.d(TAG, "Cannot parse callLog: ", e)
            finish()
            return
        }

        setContentView(R.layout.activity_call_viewer)
        rootView = findViewById(R.id.rootView)
        titleView = rootView?.findViewById<View>(R.id.tv_title) as TextView
        panelContentView = rootView?.findViewById<View>(R.id.tv_panel_content) as TextView
        timeView = rootView?.findViewById<View>(R.id.time) as TextView
        photoView = findViewById<View>(R.id.image) as PhotoView
        // A minimum scale of 1 stops zooming out past the fitted size until the loaded bitmap's
        // proportions set new levels.
        photoView?.minimumScale = 1.0f
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            // DELIVERY gets its own title; VISITOR, any other type and a missing type all fall
            // back to the visitor title.
            val notificationType = callLog?.notificationType
            if (notificationType != null) {
                when (notificationType) {
                    Call.NotificationType.DELIVERY -> {
                        actionBar.setTitle(R.string.call_viewer_activity_delivery_cap)
                    }
                    Call.NotificationType.VISITOR -> {
                        actionBar.setTitle(R.string.call_viewer_activity_visitor_cap)
                    }
                    else -> {
                        actionBar.setTitle(R.string.call_viewer_activity_visitor_cap)
                    }
                }
            } else {
                actionBar.setTitle(R.string.call_viewer_activity_visitor_cap)
            }
            // The subtitle uses the shared US-locale pattern: month/day/year, then a 12-hour time
            // with an AM/PM marker.
            actionBar.subtitle = dateFormat.format(callLog?.createdAt)
        }
        try {
            // A null status is treated as UNKNOWN, which goes to the else branch.
            when (callLog?.status ?: CallStatus.UNKNOWN) {
                CallStatus.VOIP_CONNECTED,
                CallStatus.TIMEOUT_ONLINE_SIGNAL -> {
                    rootView?.setBackgroundResource(R.color.black_70)
                    titleView?.setText(R.string.call_viewer_activity_voip)
                }
                CallStatus.REJECTED,
                CallStatus.OPEN_DOOR,
                CallStatus.CONNECTING_SIP -> {
                    rootView?.setBackgroundResource(R.color.black_70)
                    // One branch covers three statuses, so the heading is picked again by status:
                    // REJECTED shows declined, OPEN_DOOR shows opened door and CONNECTING_SIP
                    // shows answered.
                    val resId: Int = if (callLog?.status == CallStatus.REJECTED) {
                        R.string.call_viewer_activity_declined_call
                    } else if (callLog?.status == CallStatus.OPEN_DOOR) {
                        R.string.call_viewer_activity_opened_door
                    } else {
                        R.string.call_viewer_activity_answered_call
                    }
                    titleView?.setText(resId)
                }
                else -> {
                    // For any other status, a VOIP call type still gets the dark VoIP look; every
                    // other call is shown as missed on a red background, with white panel text for
                    // contrast.
                    if (callLog?.callType === Call.Type.VOIP) {
                        rootView?.setBackgroundResource(R.color.black_70)
                        titleView?.setText(R.string.call_viewer_activity_voip)
                    } else {
                        rootView?.setBackgroundResource(R.color.red_87)
                        titleView?.setText(R.string.call_viewer_activity_missed_call)
                        panelContentView?.setTextColor(ContextCompat.getColor(this, android.R.color.white))
                    }
                }
            }
        } catch (npe: NullPointerException) {
            // Records a non-fatal report noting whether the entry or its status was null, then
            // setup carries on.
            FirebaseCrashlytics.getInstance().recordException(Exception("call log status is null, callLog is null: ${callLog == null}, status is: ${callLog?.status}"))
        }
        // The separate time view stays hidden; the time appears in the toolbar subtitle instead.
        timeView?.visibility = View.GONE
        run {
            panelContentView?.apply {
                // An empty or null panel name falls back to the front-door label.
                text = if (TextUtils.isEmpty(callLog?.callPanel?.name)) {
                    getString(R.string.call_viewer_activity_front_door)
                } else {
                    callLog?.callPanel?.name
                }
            }
        }

        ImageLoader.getInstance().displayImage(callLog!!.imageMediumUrl, photoView, object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String, view: View) {

            }

            override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {

            }

            override fun onLoadingComplete(imageUri: String, view: View, bitmap: Bitmap?) {
                // The scale type switches to centre crop only once a bitmap is in hand; loading
                // start, failure and cancellation leave the view untouched.
                if (photoView != null && bitmap != null) {
                    photoView!!.scaleType = ImageView.ScaleType.CENTER_CROP
                    val bitmapHeight = bitmap.height
                    val bitmapWidth = bitmap.width

                    // Posting defers the measurement until after the pending layout pass, so the
                    // visible rectangle reflects the view's size on screen.
                    photoView!!.post(object : Runnable {
                        override fun run() {

                            if (photoView == null) {
                                return
                            }

                            val imageViewRect = Rect()
                            photoView!!.getGlobalVisibleRect(imageViewRect)
                            // Bitmap aspect compared with view aspect: a bitmap 1000 wide and 500
                            // high in a 1080 by 1920 view gives 500*1080/1000/1920 ≈ 0.28 as the
                            // minimum zoom. The height-times-width product is computed as an Int
                            // before the float division.
                            var flScaleFactor = bitmapHeight * imageViewRect.width() / bitmapWidth.toFloat() / imageViewRect.height()
                            if (imageViewRect.width() > 0) {
                                // PhotoView requires minimum < medium < maximum, so a factor of 1
                                // or more is clamped to 0.9, below the medium level of 1. For
                                // example, a bitmap 500 wide and 1000 high in a 1080 by 540 view
                                // gives 4, which becomes 0.9.
                                if (flScaleFactor >= 1f) {
                                    flScaleFactor = 0.9f
                                }
                                photoView!!.setScaleLevels(flScaleFactor, 1f, 2f)
                            }
                        }
                    })
                }
            }

            override fun onLoadingCancelled(imageUri: String, view: View) {

            }
        })
    }

    /**
     * The toolbar up arrow closes this screen; every other item goes to the base handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reports this screen name each time the activity resumes.
        ElnoRelApplication.b().setCurrentScreen(this, "Call details screen", null)
    }

    companion object {

        private const val TAG = "CallViewerActivity"

        private const val PARCELABLE_CALL_LOG_KEY = "parcel_call_log"

        /**
         * The fixed US locale keeps the digits and AM/PM markers independent of the device
         * language.
         */
        private val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm aaa", Locale.US)
    }
}
