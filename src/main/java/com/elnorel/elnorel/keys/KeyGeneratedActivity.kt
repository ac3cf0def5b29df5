/*
 * Displays a single key chain that arrives as a JSON string in the "key_chain" intent extra, and
 * lets the user close the screen or hand the same JSON on to ShareKeyActivity. onCreate parses the
 * extra with the Moshi instance from RetrofitSingleton, shows it as a one-item list and logs an
 * analytics event. onClick and onActivityResult then decide when the screen finishes. Both buttons
 * set RESULT_OK first, so the caller sees success whether the user shares or closes.
 */
package com.elnorel.elnorel.keys

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.utils.DeviceUtils
import kotlinx.android.synthetic.main.activity_key_generated.*

/**
 * Shows a key generated screan
 *
 */
class KeyGeneratedActivity : AppCompatActivity(), View.OnClickListener {
    // Parsed from the intent extra in onCreate; it stays null when onCreate returns early because
    // the extra is missing.
    private var keyChain: KeyChain? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any reply from the share screen closes this screen too, whatever its result code, so the
        // user does not come back here.
        if (requestCode == RC_SHARE_COM) {
            finish()// close generate screen
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key_generated)
        // Without the extra there is nothing to show, so the screen closes before parsing or
        // wiring any listener.
        if (!intent.hasExtra("key_chain")) {
            finish()
            return
        }
        val moshi = RetrofitSingleton.generateMoshi()
        val adapter = moshi.adapter<KeyChain>(KeyChain::class.java)
        keyChain = adapter.fromJson(intent.getStringExtra("key_chain"))
        keyChain.let {
            recyclerViewKey.adapter = KeyChainAdapter(listOf(it!!), null, true)
        }
        recyclerViewKey.setHasFixedSize(true)
        // Window.statusBarColor exists only from API 21, so older devices keep the theme's default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = statusBarColor
        }
        closeBt.setOnClickListener(this)
        btShare.setOnClickListener(this)

        val params = Bundle()
        // analytics uses its own names for some key types
        val type = when (keyChain?.type) {
            "one_time" -> "onetime"
            "recurring" -> "recurring"
            "custom" -> "regular"
            else -> keyChain?.type
        }
        // For example, a type of "custom" is logged as "regular", while any other unmapped value,
        // or null, is passed through unchanged.
        params.putString("type", type)

        ElnoRelApplication.getAnalytics().logEvent("keychain_created_screen_view", params)

        Logger.log(TAG, "onCreate")
    }

    private val statusBarColor: Int
        get() = DeviceUtils.getThemeColor(this, R.color.status_bar_key_generated, R.color.trick_status_bar_key_generated, R.color.trick_status_bar_key_generated_night)


    override fun onClick(v: View?) {
        setResult(Activity.RESULT_OK)
        if (v != null && v.id == R.id.btShare) {
            val intent = Intent(this, ShareKeyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Forwards the original JSON string from this screen's intent rather than
            // re-serialising keyChain.
            intent.putExtra("key_chain", getIntent().getStringExtra("key_chain"))
            startActivityForResult(intent, RC_SHARE_COM)
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing 0 for both animations turns off the transition when this screen is paused.
        overridePendingTransition(0, 0)
    }

    public override fun onResume() {
        super.onResume()
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Virtual key created screen", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log(TAG, "onDestroy")
    }

    companion object {

        private val RC_SHARE_COM = 433
        private val TAG = "KeyGeneratedActivity"
    }
}
