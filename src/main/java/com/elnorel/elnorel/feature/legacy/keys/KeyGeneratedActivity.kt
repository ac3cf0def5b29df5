/*
 * Screen shown for a newly created key chain. It reads a key chain ID from the launch extras,
 * looks it up in CacheManager, shows that single key chain in a list and logs a screen-view
 * analytics event with its type. If the extras lack the ID or the cache has no match, it logs an
 * error and finishes at once. The share button opens ShareKeyActivity for a result and finishes
 * this screen when that returns, while any other click finishes it directly.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.content.Intent
import android.os.Bundle
import android.view.View
import analytics.events.toFirebaseBundle
import app.cache2.CacheManager
import app.databinding.ActivityKeyGeneratedBinding
import app.support.Logger2
import app.support.getThemeColor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.KeyChain
import contacts.ActionModeListener
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject

class KeyGeneratedActivity : BaseActivity(ScreenId.VIRTUAL_KEY_CREATED), View.OnClickListener  {

    private var keyChain: KeyChain? = null

    private val analyticsRepositoryLazy: AnalyticsRepository by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val analyticsRepository: AnalyticsRepository
        get() = analyticsRepositoryLazy

    private var _binding: ActivityKeyGeneratedBinding? = null
    /**
     * Valid only from inflation in onCreate until onDestroy clears it; reading it outside that
     * window throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityKeyGeneratedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val intentData = intent
        val params = intentData?.extras
        // Both the missing-extra branch and the unknown-ID branch finish without wiring the
        // buttons, so no click handler runs on those paths.
        if (params != null && params.containsKey(KEY_CHAIN)) {
            val keyChainId = params.getString(KEY_CHAIN)
            val optional = CacheManager.findKeyChainById(keyChainId)
            if (optional.isPresent) {
                keyChain = optional.get()
                val key = listOf(keyChain!!)
                // The adapter gets a one-element list, so the list shows only this key chain.
                binding.recyclerViewKey.adapter = ActionModeListener(key, null, true)
                binding.recyclerViewKey.setHasFixedSize(true)

                window.statusBarColor = resolveStatusBarColor()

                binding.closeBt.setOnClickListener(this)
                binding.btShare.setOnClickListener(this)

                // Maps the stored type to the analytics value: "custom" is logged as "regular",
                // while "onetime" and "recurring" pass unchanged. Any other type falls through the
                // elvis to the raw value, so "weekly" is logged as "weekly", and a null type logs
                // null.
                val type = keyChain?.type?.let {
                    when(it) {
                        "onetime" -> "onetime"
                        "recurring" -> "recurring"
                        "custom" -> "regular"
                        else -> null
                    }
                } ?: keyChain?.type

                analyticsRepository.logEvent(
                    EventId.KEYCHAIN_CREATED_SCREEN_VIEW,
                    mapOf(ParamId.TYPE to type).toFirebaseBundle()
                )
                Logger2.info(TAG, "onCreate")
            } else {
                Logger2.error(TAG, "KeyChain not found, ID is: $keyChainId")
                finish()
            }
        } else {
            Logger2.error(TAG, "no parcel params")
            finish()
        }
    }

    private fun resolveStatusBarColor(): Int =
        getThemeColor(
            R.color.status_bar_key_generated,
            R.color.trick_status_bar_key_generated,
            R.color.trick_status_bar_key_generated_night
        )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code from the share screen, including a cancel, also closes this screen.
        if (requestCode == SHARE_INNER_REQUEST_CODE) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.info(TAG, "onDestroy")
        // Drops the binding so the inflated views are not held after the activity is destroyed.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Disable animation for finish()
        overridePendingTransition(0, 0)
    }

    override fun onClick(v: View?) {
        // Every click, whether share or close, reports RESULT_OK to the caller before acting.
        setResult(RESULT_OK)
        when (v?.id) {
            R.id.btShare -> {
                val intent = Intent(this, ShareKeyActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // Forwards the same extra that onCreate read as the key chain ID, under the same
                // key.
                intent.putExtra(KEY_CHAIN, this.intent.getSerializableExtra(KEY_CHAIN))
                startActivityForResult(intent, SHARE_INNER_REQUEST_CODE)
            }
            else -> {
                // Covers the close button and any other view this listener is set on.
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "KeyGeneratedActivity"
        private const val KEY_CHAIN = "key_chain"
        /**
         * Matched in onActivityResult to recognise the result coming back from the share screen.
         */
        private const val SHARE_INNER_REQUEST_CODE = 433
    }
}
