/*
 * Handles an intent whose data URI asks to open a door. onCreate rebuilds a URL from the intent's
 * scheme, host and path and, if NfcManager reports readiness, asks it to open the door, passing
 * nfcCallback. The callback shows a result through ScrollHelper and finishes; an
 * authentication-type failure also restarts sign-in. NfcManager is built lazily, which is when
 * dependency injection happens.
 */
package com.elnorel.elnorel.nfc.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elnorel.elnorel.R
import com.elnorel.elnorel.auth.activity.ui.AuthHolderActivity
import com.elnorel.elnorel.nfc.NfcCallback
import com.elnorel.elnorel.nfc.NfcManager
import com.elnorel.elnorel.nfc.di.NfcInjector
import com.elnorel.elnorel.utils.ScrollHelper
import java.io.IOException
import java.net.URL
import java.net.UnknownHostException
import javax.inject.Inject

class NfcActivity : AppCompatActivity() {

    private val nfcCallback = object : NfcCallback {
        override fun onSuccess() {
            ScrollHelper.showSuccess(R.string.panel_widget_door_opened, true)
            finish()
        }

        override fun onError(exception: Exception) {
            // Order matters: UnknownHostException is an IOException, so it must be matched before
            // the general IOException branch. Other exception types show nothing.
            when (exception) {
                is IllegalArgumentException -> {
                    ScrollHelper.showError(R.string.nfc_activity_can_t_find_panel)
                    finish()
                }
                is UnknownHostException -> {
                    ScrollHelper.showError(R.string.internet_problems)
                    finish()
                }
                is IOException -> {
                    ScrollHelper.showError(R.string.widget_config_activity_please_sign_in)
                    finish()
                    // CLEAR_TOP reuses an existing AuthHolderActivity by discarding activities
                    // above it; NEW_TASK lets it start from a finishing activity.
                    val intent = Intent(this@NfcActivity, AuthHolderActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
        }
    }

    @Inject
    lateinit var vmFactory: NfcManager.Factory

    /**
     * Injection runs on first access, inside handleIntentUri; vmFactory is only usable after
     * inject, hence this order.
     */
    private val nfcManager: NfcManager by lazy {
        NfcInjector.getInstance().getComponent().inject(this)
        vmFactory.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntentUri()
        // The activity finishes right after dispatching, whatever the outcome.
        finish()
    }

    private fun handleIntentUri() {
        val data = intent?.data
        val url = URL(data?.scheme, data?.host, data?.path).toString()
        // openDoor is attempted only when isReady, which also receives nfcCallback, returns true.
        if (nfcManager.isReady(nfcCallback)) {
            nfcManager.openDoor(url, nfcCallback)
        }
    }
}
