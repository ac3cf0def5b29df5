/*
 * Shows a fallback screen for a panel from intent extras: the visitor type, the panel name, a
 * reason handed to the view model, and an optional snapshot image. The view model is built lazily,
 * and that first access runs the component injection that fills vmFactory. The open-door button
 * asks the view model to open the door. On success it shows a toast, notifies the view model and
 * closes the screen. On error it shows a short network toast and stays open. The home button
 * starts TabActivity.
 */
package com.elnorel.elnorel.gracefuldegradation.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.R
import com.elnorel.elnorel.TabActivity
import com.elnorel.elnorel.gracefuldegradation.callback.DoorOpenCallback
import com.elnorel.elnorel.gracefuldegradation.di.GracefulDegradationComponent
import com.elnorel.elnorel.gracefuldegradation.viewmodel.GracefulDegradationViewModel
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import javax.inject.Inject

class GracefulDegradationActivity: BaseActivity() {

    /**
     * This field is only filled inside the viewModel lazy block, so reading it before viewModel is
     * touched throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var vmFactory: GracefulDegradationViewModel.ViewModelFactory

    private val viewModel: GracefulDegradationViewModel by lazy {
        // Injection has to run before the next line, because that line reads vmFactory.
        GracefulDegradationComponent.builder().build().inject(this)
        ViewModelProviders.of(this, vmFactory).get(GracefulDegradationViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.graceful_degradation_activity)

        // When an extra is missing, the strings default to empty and the panel id defaults to -1,
        // so the screen still opens.
        val snapshotUrl = intent.getStringExtra("bundle_key_caller_preview") ?: ""
        val panelId = intent.getLongExtra("bundle_key_panel_id", -1L)
        val reason = intent.getStringExtra("bundle_key_reason") ?: ""
        val visitorType = intent.getStringExtra("bundle_key_visitor_type") ?: ""
        val panelName = intent.getStringExtra("bundle_key_panel_name") ?: ""

        findViewById<TextView>(R.id.tv_visitor_type)?.text = visitorType
        findViewById<TextView>(R.id.tv_panel_name)?.text = panelName
        // This is the first access to viewModel, which triggers the injection and creates the view
        // model.
        viewModel.setReason(reason)

        findViewById<Button>(R.id.btn_open_door)?.setOnClickListener {
            viewModel.openDoor(panelId, object : DoorOpenCallback {
                override fun onSuccess() {
                    Toast.makeText(this@GracefulDegradationActivity, getString(R.string.panel_widget_door_opened), Toast.LENGTH_LONG).show()
                    // The view model is notified before finish(), while the activity is still
                    // alive.
                    viewModel.onDoorOpened()
                    finish()
                }

                override fun onError(e: Throwable) {
                    // No finish() here, so the user stays on the screen and can press the button
                    // again.
                    Toast.makeText(this@GracefulDegradationActivity, getString(R.string.internet_problems), Toast.LENGTH_SHORT).show()
                }
            })
        }
        findViewById<Button>(R.id.btn_go_back_to_home)?.setOnClickListener {
            viewModel.onGoBackToHome()
            val intent = Intent(this, TabActivity::class.java)
            // NO_HISTORY keeps TabActivity off the back stack once the user leaves it. This
            // activity is not finished here, so it stays underneath.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivity(intent)
        }

        // An empty URL skips loading, and the snapshot view keeps whatever the layout gives it.
        if (snapshotUrl.length > 0) {
            // The image is cached in memory only. The bitmap is set only in the completion
            // callback, so a failed load leaves the view unchanged.
            ImageLoader.getInstance().loadImage(snapshotUrl, DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .build(), object : SimpleImageLoadingListener() {
                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    findViewById<ImageView>(R.id.iv_call_snapshot)?.setImageBitmap(loadedImage)
                }
            })
        }
    }
}
