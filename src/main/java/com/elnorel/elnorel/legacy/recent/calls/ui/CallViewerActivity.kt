/*
 * Shows one call log entry full screen. The entry arrives as a JSON string extra and is parsed
 * with Moshi; the activity finishes if the extra is missing or parsing fails. The toolbar title
 * follows the notification type and the subtitle the creation time, the background and heading
 * follow the display status, and the text shows the panel name. The medium image loads through
 * Universal Image Loader. Once a bitmap arrives, a posted task sets the PhotoView zoom levels so
 * the whole picture fits the visible area.
 */
package com.elnorel.elnorel.legacy.recent.calls.ui

import android.annotation.SuppressLint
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
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Call
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.legacy.recent.calls.data.CallDisplayStatus
import com.elnorel.elnorel.legacy.recent.calls.data.CallLog
import com.elnorel.elnorel.legacy.recent.calls.utils.Utils
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Logger2
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CallViewerActivity : BaseActivity() {
    private var imageView: PhotoView? = null
    private var contentText: TextView? = null
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var timeView: TextView? = null
    private var callLog: CallLog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!intent.hasExtra("parcel_call_log")) {
            finish()
            return
        }

        val callLogJson = intent.getStringExtra("parcel_call_log")
        try {
            // A null parse result becomes an IOException, so a literal null and malformed JSON
            // share the same log-and-finish path.
            callLog = Utils.getMoshi().adapter(CallLog::class.java).fromJson(callLogJson)
                    ?: throw IOException("Empty json")
        } catch (e: IOException) {
            Logger2.d("CallViewerActivity", "Cannot parse callLog: ", e)
            finish()
            return
        }

        setContentView(R.layout.activity_call_viewer)
        rootView = findViewById(R.id.rootView)
        titleView = rootView?.findViewById<View>(R.id.tv_title) as TextView
        contentText = rootView?.findViewById<View>(R.id.tv_panel_content) as TextView
        timeView = rootView?.findViewById<View>(R.id.time) as TextView
        imageView = findViewById<View>(R.id.image) as PhotoView
        // This is the starting minimum until applyInitialScale lowers it for the loaded bitmap.
        imageView?.minimumScale = 1.0f


        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.let {
            actionBar.setDisplayHomeAsUpEnabled(true)
            val notificationType = callLog?.notificationType
            when (notificationType) {
                Call.NotificationType.DELIVERY -> actionBar.setTitle(R.string.call_viewer_activity_delivery_cap)
                else -> actionBar.setTitle(R.string.call_viewer_activity_visitor_cap)
            }
            // Falls back to loggedAt. If both are null, the non-null assertion on the next line
            // throws.
            val createdAt: Date? = callLog?.createdAt ?: callLog?.loggedAt
            actionBar.subtitle = dateFormat.format(createdAt!!)
        }
        try {
            // A null status is shown as an opened door. Statuses with no branch keep the layout's
            // default background and heading.
            when (callLog?.displayStatus ?: CallDisplayStatus.DOOR_OPENED) {
                CallDisplayStatus.MISSED -> {
                    rootView?.setBackgroundResource(R.color.red_87)
                    titleView?.setText(R.string.call_viewer_activity_missed_call)
                    contentText?.setTextColor(ContextCompat.getColor(this, android.R.color.white))
                }
                CallDisplayStatus.ANSWERED -> {
                    rootView?.setBackgroundResource(R.color.black_70)
                    titleView?.setText(R.string.call_viewer_activity_answered_call)
                }

                CallDisplayStatus.DOOR_OPENED -> {
                    rootView?.setBackgroundResource(R.color.black_70)
                    titleView?.setText(R.string.call_viewer_activity_opened_door)
                }
                CallDisplayStatus.REJECTED -> {
                    rootView?.setBackgroundResource(R.color.black_70)
                    titleView?.setText(R.string.call_viewer_activity_declined_call)
                }
                else -> {}
            }
        } catch (npe: NullPointerException) {
            // Reports to Crashlytics and carries on with the default styling instead of crashing.
            FirebaseCrashlytics.getInstance().recordException(Exception("call log status is null, callLog is null: ${callLog == null}, status is: ${callLog?.status}"))
        }
        // The time row is always hidden; the date appears in the toolbar subtitle instead.
        timeView?.visibility = View.GONE
        contentText?.let {
            var name = callLog?.panel?.name
            // TextUtils.isEmpty is true for both null and empty, so a missing panel name shows the
            // front-door label.
            if (TextUtils.isEmpty(name)) name = getString(R.string.call_viewer_activity_front_door)
            it.text = name
        }

        ImageLoader.getInstance().displayImage(callLog!!.getImageMediumUrl(), imageView, object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String, view: View) {}
            override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {}
            override fun onLoadingComplete(imageUri: String, view: View, bitmap: Bitmap?) {
                if (imageView == null || bitmap == null) return
                imageView!!.setScaleType(ImageView.ScaleType.CENTER_CROP)
                // The size is read now, and scaling is posted so it runs after layout, when
                // getGlobalVisibleRect reports a real size.
                val h = bitmap.getHeight()
                val w = bitmap.getWidth()
                (imageView)!!.post { applyInitialScale(h, w) }
            }

            override fun onLoadingCancelled(imageUri: String, view: View) {}
        })
        AnalyticsTracker2.trackActivityScreen(this, "Activity - Calls - Details")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow simply closes the viewer.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)

        }
    }

    companion object {
        /**
         * Formats the subtitle as month/day/year followed by 12-hour time with an AM/PM marker,
         * always in the US locale.
         */
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm aaa", Locale.US)
    }


    // Fits the image to the visible area, keeping the minimum scale below 1
    private fun applyInitialScale(h: Int, w: Int) {
        if (imageView == null) return
        val rect = Rect()
        imageView!!.getGlobalVisibleRect(rect)
        // This is the fit-width scale divided by the crop scale: the zoom-out from CENTER_CROP
        // that shows the full width. A 2000 wide, 1000 tall bitmap in a 1080 by 1920 rect gives
        // 1000·1080/2000/1920 ≈ 0.28.
        var newScale = (h * rect.width()).toFloat() / w / rect.height()
        // A zero width means the view is not on screen, so no levels are set.
        if (rect.width() > 0) {
            // An image whose aspect is no wider than the view gives 1 or more. 0.9 keeps the
            // levels ascending, as setScaleLevels needs minimum below medium.
            if (newScale >= 1.0f) newScale = 0.9f
            (imageView)?.apply {
                setScaleLevels(newScale, 1.0f, 2.0f)
                // Opens zoomed out at the minimum, so the whole image is visible at first.
                scale = newScale
            }
        }
    }
}
