/*
 * Opens an incoming deep link in a WebView if it is an https link to one of the account API hosts,
 * then hands any further navigation to the sign-in screen. The link is loaded from onResume only
 * while the WebView has no URL, so returning to the screen does not reload it.
 */
package com.elnorel.elnorel.feature.auth.registration

import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import app.databinding.WebViewBinding

import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.network.rest.DomainManager
import com.fullstory.FS

class RegistrationDeepLinkActivity : BaseActivity(null) {

    private var _binding: WebViewBinding? = null
    private val binding: WebViewBinding
        get() = _binding!!
    private val logTag = "RegistrationDeepLinkActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = WebViewBinding.inflate(layoutInflater) as WebViewBinding
        binding.setLifecycleOwner(this)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        if (binding.webView.url == null) intent?.data?.let {
            loadDeepLink(it)
        }
    }

    private fun loadDeepLink(uri: Uri) {
        // Only a page of the accounts site (the hosts that the manifest answers for) opens here
        val accountHosts = listOf(AccountType.PROD, AccountType.SANDBOX, AccountType.TEST)
            .map { Uri.parse(DomainManager.getAccountApi(this, it)).host }
        // A link with any other scheme or host leaves the WebView blank while the screen stays
        // open.
        if (uri.scheme != "https" || uri.host !in accountHosts) return
        binding.webView.run {
            FS.trackWebView(this)
            loadUrl(uri.toString())

            settings.javaScriptEnabled = true
            FS.setWebViewClient(this, DeepLinkWebViewClient())
        }
    }

    inner class DeepLinkWebViewClient : WebViewClient() {
        // Any navigation away from the registration page hands over to sign-in,
        // with the environment picked from the URL
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            if (url == null) return false
            // The checks run in this order against the whole URL, so a URL that holds both staging
            // and sandbox maps to TEST, and a URL that holds neither maps to PROD.
            val accountType = when {
                url.contains("staging") -> AccountType.TEST
                url.contains("sandbox") -> AccountType.SANDBOX
                else -> AccountType.PROD
            }
            LoginActivity.start(this@RegistrationDeepLinkActivity, accountType)
            // Returning true stops the WebView from loading the URL itself, so the current page
            // stays as it was.
            return true
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
            super.onReceivedError(view, request, e)
            // Errors are only logged, and the page is left as the WebView shows it.
            e?.let { FS.log_e(logTag, it.description.toString()) }
        }
    }
}
