/*
 * Shows a multi-factor setup page in a WebView and sends the saved permanent token as a bearer
 * header on the first load. The result stays RESULT_CANCELED unless the page navigates to the
 * app's completion redirect, which sets RESULT_OK and closes the screen. Callers build the launch
 * intent with createIntent so that the URL extra is present.
 */
package com.elnorel.elnorel.feature.auth.mfa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import app.databinding.MfaSetupWebBinding

import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.data.repository.PermanentTokenRepository
import com.fullstory.FS

import logging.Logger2

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MfaSetupWebActivity : BaseActivity(null), KoinComponent {

    private val tokenRepository: PermanentTokenRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MfaSetupWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Set before anything else so that closing through the image, a missing URL or any other
        // exit reports cancellation.
        setResult(RESULT_CANCELED)

        binding.imageView.setOnClickListener { finish() }
        // Without a URL there is nothing to load, so the screen logs the problem and closes at
        // once with the cancelled result.
        val url = intent.getStringExtra(EXTRA_URL) ?: run {
            Logger2.error(LOG_TAG, "Url can't be null")
            finish()
            return
        }

        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val currentUrl = request?.url.toString()
                Logger2.debug(LOG_TAG, "Current URL: $currentUrl")
                // The web flow signals completion by redirecting to the app scheme
                return if (currentUrl != CODE_REDIRECT_URL) {
                    false
                } else {
                    setResult(RESULT_OK)
                    finish()
                    true
                }
            }
        }

        // The header goes only with this first request, and later pages that the WebView loads
        // itself are fetched without it.
        val headers = mapOf("authorization" to "Bearer ${tokenRepository.getSavedToken()}")

        with(binding.webView) {
            settings.javaScriptEnabled = true
            FS.setWebViewClient(this, webViewClient)
            FS.trackWebView(this)
            loadUrl(url, headers)
        }
    }

    companion object {

        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, MfaSetupWebActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
            }
        }

        /**
         * Compared as a whole string, so a redirect that carries query parameters or a trailing
         * slash does not count as completion.
         */
        private const val CODE_REDIRECT_URL = "elnorel://mfa_setup_complete"
        private const val EXTRA_URL = "extra_url_key"
        private const val LOG_TAG = "MfaSetupWebActivity"
    }
}
