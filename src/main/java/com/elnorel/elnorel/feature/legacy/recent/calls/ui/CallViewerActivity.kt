/*
 * Shows the details and photo of one call handed over from CallHistoryAdapter as JSON. onCreate
 * parses the extra first and finishes the activity if it is missing or unreadable. It then binds
 * the toolbar, the status colours and the note, and starts the image load. When the image arrives,
 * a posted adjustScale runs after layout, reads the photo view's visible size, and sets PhotoView
 * zoom levels so the image fits at the minimum zoom.
 */
package com.elnorel.elnorel.feature.legacy.recent.calls.ui

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import analytics.events.ErrorUtils
import app.calls.CallLogMoshiProvider
import logging.Logger2
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallDisplayStatus
import com.elnorel.elnorel.model.domain.BmxCall
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.Call
import com.fullstory.FS
import com.github.chrisbanes.photoview.PhotoView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import analytics.events.format
import java.io.IOException

class CallViewerActivity : BaseActivity(ScreenId.USER_ACTIVITY_CALL_DETAILS) {
    private lateinit var rootView: View
    private lateinit var titleView: TextView
    private lateinit var panelContentView: TextView
    private lateinit var timeView: TextView
    private lateinit var photoView: PhotoView
    /**
     * Set only from the intent; every later step of onCreate relies on the parse having succeeded.
     */
    private lateinit var callLog: BmxCall

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before any view lookup, so the lateinit views stay unset on this path.
        if (!intent.hasExtra("parcel_call_log")) {
            finish()
            return
        }

        try {
            val json = intent.getStringExtra("parcel_call_log")
            val adapter = CallLogMoshiProvider.moshi.adapter(BmxCall::class.java)
            // A null result from Moshi becomes an IOException, so both failure kinds take the same
            // exit.
            callLog = adapter.fromJson(json) ?: throw IOException("Empty json")
        } catch (ex: IOException) {
            Logger2.error("CallViewerActivity", "Cannot parse callLog: ", ex)
            finish()
            return
        }

        setContentView(R.layout.activity_call_viewer)


        rootView = findViewById<View>(R.id.rootView)!!
        rootView.apply {
            // The text panel is unmasked for FullStory while the photo below is masked.
            FS.unmask(this)
            titleView = findViewById<TextView>(R.id.tv_title)!!
            panelContentView = findViewById<TextView>(R.id.tv_panel_content)!!
            timeView = findViewById<TextView>(R.id.time)!!

        }

        photoView = findViewById<PhotoView>(R.id.image)!!.apply {
            // Starting minimum only; adjustScale replaces the zoom levels once the image size is
            // known.
            minimumScale = 1f
            FS.mask(this)
        }

        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)

            // Delivery calls get their own title; visitor calls and any other type share the
            // visitor title.
            when (callLog.notificationType) {
                Call.NotificationType.DELIVERY -> {
                    setTitle(R.string.call_viewer_activity_delivery_cap)
                }

                Call.NotificationType.VISITOR -> {
                    setTitle(R.string.call_viewer_activity_visitor_cap)
                }

                else -> { setTitle(R.string.call_viewer_activity_visitor_cap)}
            }

            // A null loggedAt leaves the subtitle empty.
            val time = callLog.loggedAt?.let {
                it.format()
            } ?: ""
            subtitle = time
        }

        try {
            // A null status is treated as DOOR_OPENED. Only MISSED switches the background to red
            // and the panel text to white.
            when (callLog.displayStatus ?: CallDisplayStatus.DOOR_OPENED) {
                CallDisplayStatus.ANSWERED -> {
                    rootView.setBackgroundResource(R.color.black_70)
                    titleView.setText(R.string.call_viewer_activity_answered_call)
                }

                CallDisplayStatus.MISSED -> {
                    rootView.setBackgroundResource(R.color.red_87)
                    titleView.setText(R.string.call_viewer_activity_missed_call)
                    panelContentView.setTextColor(ContextCompat.getColor(this, android.R.color.white))
                }

                CallDisplayStatus.REJECTED -> {
                    rootView.setBackgroundResource(R.color.black_70)
                    titleView.setText(R.string.call_viewer_activity_declined_call)
                }

                CallDisplayStatus.DOOR_OPENED -> {
                    rootView.setBackgroundResource(R.color.black_70)
                    titleView.setText(R.string.call_viewer_activity_opened_door)
                }

                else -> {}
            }
        } catch (e: NullPointerException) {
            val ex = Exception("call log status is null, callLog is null: " + (callLog == null) + ", status is: " + if (callLog != null) callLog.status else null)
            ErrorUtils.reportError(ex,"CallViewerActivity")
        }

        // The time already appears in the toolbar subtitle, so this view stays hidden.
        timeView.visibility = View.GONE

        // Only a null note falls back to the front door label; an empty note is shown as is.
        panelContentView.text = callLog.note
            ?: getString(R.string.call_viewer_activity_front_door)

        val imageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(callLog.imageMediumUrl, photoView, object : ImageLoadingListener {
            override fun onLoadingCancelled(imageUri: String, view: View) {
            }

            override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap?) {
                if (photoView != null && loadedImage != null) {
                    photoView.scaleType = ImageView.ScaleType.CENTER_CROP

                    val currentHeight = loadedImage.height
                    val currentWidth = loadedImage.width
                    // Posting defers the scale calculation until the view has been laid out, since
                    // it measures the visible rectangle.
                    photoView.post { adjustScale(this@CallViewerActivity, currentHeight, currentWidth) }
                }
            }

            override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
            }

            override fun onLoadingStarted(imageUri: String, view: View) {
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        // Fits the loaded image to the visible area of the photo view
        private fun adjustScale(activity: CallViewerActivity, currentHeight: Int, currentWidth: Int) {
            val photoView = getPhotoView(activity)
            photoView?.let {
                val intrect = Rect()
                photoView.getGlobalVisibleRect(intrect)
                val displayHeight = intrect.height()
                val displayWidth = intrect.width()
                // Compares the display's aspect to the image's aspect. Example: an image 800 wide
                // and 600 high in an area 1080 wide and 1200 high gives 600 * 1080 / 800 / 1200 =
                // 0.675.
                var newScale = (currentHeight * displayWidth).toFloat() / currentWidth / displayHeight
                // A zero visible width means the view has no visible area yet, so no zoom levels
                // are set.
                if (intrect.width() > 0) {
                    // Values of 1 or more are capped at 0.9 so the minimum zoom stays below the
                    // middle level of 1.
                    if (newScale >= 1f) {
                        newScale = 0.9f
                    }

                    getPhotoView(activity)?.apply {
                        // Levels become minimum newScale, middle 1 and maximum 2, and the view
                        // starts at the minimum.
                        setScaleLevels(newScale, 1f, 2f)
                        setScale(newScale)
                    }
                }
            }
        }

        private fun getPhotoView(activity: CallViewerActivity) = activity.photoView
    }
}
