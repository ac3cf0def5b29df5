/*
 * Opens an incoming https deep link in an embedded WebView when its host belongs to one of the
 * account sites, then hands off to LoginActivity as soon as the page tries to navigate. The link
 * is read from the launching intent on every resume. The view binding exists only from onCreate to
 * onDestroy, so viewBinding throws if it is used outside that window.
 */
package com.elnorel.elnorel.ui.auth.registration

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.ui.auth.core.AuthDomainManager
import com.elnorel.elnorel.ui.auth.signin.LoginActivity
import databinding.ActivityRegistrationDeepLinkBinding

class RegistrationDeepLinkActivity : AppCompatActivity() {

    private val tag = RegistrationDeepLinkActivity::class.java.simpleName
    private var binding: ActivityRegistrationDeepLinkBinding? = null

    private val viewBinding
        get() = binding!!

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadDeepLink(uri: Uri) {
        // Only a page of the accounts site opens here
        val accountHosts = AccountType.values().map { Uri.parse(AuthDomainManager.getAccountApi(it)).host }
        // Hosts come from the account API URL of each AccountType; an http link, or one whose host
        // matches none of them, is dropped and nothing loads.
        if (uri.scheme != "https" || uri.host !in accountHosts) return
        viewBinding.webView.loadUrl(uri.toString())
        viewBinding.webView.apply {
            settings.javaScriptEnabled = true
            webViewClient = RegistrationWebViewClient()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistrationDeepLinkBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@RegistrationDeepLinkActivity
        }
        setContentView(viewBinding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the binding here keeps the destroyed activity's views from being held.
        this.binding = null
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back to the activity loads the same link
        // again.
        intent?.data?.let {
            loadDeepLink(it)
        }
    }

    inner class RegistrationWebViewClient : WebViewClient() {
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            error?.let {
                Log.e(tag, error.description.toString())
            }
        }

        /**
         * Any navigation with a URL opens the login screen instead of loading in the WebView. The
         * account type comes from substrings checked in order, so a URL containing both "test" and
         * "sandbox" yields TEST.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let {
                LoginActivity.start(
                    this@RegistrationDeepLinkActivity,
                    accountType = when {
                        it.contains("test") -> AccountType.TEST
                        it.contains("sandbox") -> AccountType.SANDBOX
                        else -> AccountType.PROD
                    }
                )
                return true
            }

            return false
        }
    }
}
