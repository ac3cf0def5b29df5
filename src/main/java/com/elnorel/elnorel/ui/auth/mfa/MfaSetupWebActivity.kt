/*
 * Shows an MFA setup page in a WebView, sending the stored access token as a bearer header on the
 * first request. The result starts as cancelled, so closing, going back or a missing URL all
 * report RESULT_CANCELED. Only a navigation to the exact completion URL sets RESULT_OK and
 * finishes. Callers should build the intent with createIntent, which stores the URL under the key
 * onCreate reads.
 */
package com.elnorel.elnorel.ui.auth.mfa

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.ui.auth.core.data.AccessTokenWrapper
import databinding.ActivityMfaSetupWebBinding
import util.LogUtils

class MfaSetupWebActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context, url: String) =
            Intent(context, MfaSetupWebActivity::class.java).apply {
                putExtra("extra_url_key", url)
            }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityMfaSetupWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setResult(Activity.RESULT_CANCELED)

        binding.closeButton.setOnClickListener { finish() }

        // Without a URL there is nothing to load, so the activity ends with the cancelled result
        // already set.
        val url = intent.getStringExtra("extra_url_key")
        if (url == null) {
            LogUtils.warn("BaseActivity", "Url can't be null")
            finish()
            return
        }

        val client = object : WebViewClient() {
            // Not called for the initial loadUrl, only for later navigations; returning false lets
            // the WebView load every other URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request yields the text "null", which never matches the completion URL.
                val currentUrl = request?.url.toString()
                LogUtils.debug("BaseActivity", "Current URL: $currentUrl")
                if (currentUrl == "exampleapp://mfa_setup_complete") {
                    // close this activity
                    setResult(Activity.RESULT_OK)
                    finish()
                    return true
                }

                return false
            }
        }

        // With no stored token, the string template renders the missing value as the text null in
        // the header.
        val accessToken = AccessTokenWrapper.getOAuthResultBlocking()

        // Extra headers passed to loadUrl apply only to that one request, not to pages the WebView
        // navigates to afterwards.
        val headers = mapOf(
            "authorization" to "Bearer ${accessToken?.access_token}"
        )

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = client
        binding.webView.loadUrl(url, headers)
    }
}
