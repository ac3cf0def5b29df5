/*
 * Shows a keychain that was just created. The screen looks up the keychain id passed in the intent
 * and, when it is found, shows it as a single-item list and logs an analytics screen view. The
 * activity finishes at once if the extra is missing or the lookup fails. The close button or the
 * action button sets RESULT_OK and then closes the screen or opens ShareKeyActivity. Returning
 * from the share screen closes this one too.
 */
package com.elnorel.elnorel.legacy.keys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.Logger2
import viewids.ViewIds
import store.FeedbackStore

class KeyGeneratedActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * This is set only after a successful store lookup. Every later use in onCreate runs after
     * that point.
     */
    private var keyChain: KeyChain? = null

    private val statusBarColor: Int get() {
        return KeyboardUtils.resolveColor(
            this,
            R.color.status_bar_key_generated,
            R.color.trick_status_bar_key_generated,
            R.color.trick_status_bar_key_generated_night
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key_generated)

        val extras = intent?.extras
        // The extra holds a keychain id string, not the keychain itself.
        if (extras != null && extras.containsKey(EXTRA_KEY_CHAIN)) {
            val keyChainId = extras.getString(EXTRA_KEY_CHAIN)
            val targetKeyChain = FeedbackStore.findKeyChain(keyChainId)
            if (targetKeyChain.isPresent) {

                keyChain = targetKeyChain.get()

                // The adapter gets a one-element list, so the `!!` is reached only when keyChain
                // has just been assigned.
                findViewById<RecyclerView>(ViewIds.keyChainList).adapter =
                    KeyChainAdapter(listOf(keyChain!!), null, true)
                findViewById<RecyclerView>(ViewIds.keyChainList).setHasFixedSize(true)

                window.statusBarColor = statusBarColor

                findViewById<ImageButton>(ViewIds.closeButton).setOnClickListener(this)
                findViewById<Button>(ViewIds.actionButton).setOnClickListener(this)
            } else {
                //KeyChain not found, cannot show the key.
                Logger2.error(TAG, "KeyChain not found, ID is: $keyChainId")
                // The early return stops the analytics event from being logged for a screen that
                // never showed.
                finish()
                return
            }
        } else {
            Logger2.error(TAG, "no parcel params")
            finish()
            return
        }

        val bundle = Bundle()
        // This maps the keychain type to an analytics value. For example, "one_time" is logged as
        // "onetime" and "custom" as "regular". Any other type passes through unchanged. A null
        // type falls to the else branch and stores null.
        when (keyChain?.type ?: "") {
            "one_time" -> bundle.putString("type", "onetime")
            "custom" -> bundle.putString("type", "regular")
            "recurring" -> bundle.putString("type", "recurring")
            else -> bundle.putString("type", keyChain?.type)
        }
        ElnoRelApplication.getAnalytics().logEvent("keychain_created_screen_view", bundle)
        Logger2.info(TAG, "onCreate")
    }

    override fun onResume() {
        super.onResume()
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Virtual key created screen", null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Any result from the share screen closes this activity, whatever its result code.
        if (requestCode == REQUEST_CODE_SHARE) {
            finish()
        }
    }

    override fun onClick(view: View?) {
        // The result is set before branching, so both sharing and closing report RESULT_OK to the
        // caller.
        setResult(RESULT_OK)

        // Only a view with id btShare opens sharing. Any other click, including a null view,
        // finishes the activity.
        when (view?.id) {
            R.id.btShare -> {
                val shareIntent = Intent(this, ShareKeyActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    // This forwards the incoming intent's key_chain extra unchanged, so the share
                    // screen also receives the id string.
                    putExtra(EXTRA_KEY_CHAIN, intent.getSerializableExtra(EXTRA_KEY_CHAIN))
                }
                startActivityForResult(shareIntent, REQUEST_CODE_SHARE)
            }
            else -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.info(TAG, "onDestroy")
    }

    override fun onPause() {
        super.onPause()
        // Turning off the transition on pause matches the no-animation flag used when opening the
        // share screen.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val TAG = "KeyGeneratedActivity"
        private const val EXTRA_KEY_CHAIN = "key_chain"
        private const val REQUEST_CODE_SHARE = 433
    }
}
