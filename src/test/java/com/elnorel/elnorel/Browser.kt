package com.elnorel.elnorel

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The phone's web browser, with the resident at it. Installed on the device as a phone has one (the
 * app's sign-in opens its page there through AppAuth), it loads a page from the network (the
 * stand-in server, through the JVM's proxy setting), fills in the sign-in form, and gives back the
 * address that the page sends it on to, as the intent with which the phone opens the app again.
 */
object Browser {

    private const val PACKAGE = "com.example.browser"

    fun install() {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        })
        val activity = ComponentName(PACKAGE, "$PACKAGE.BrowserActivity")
        packages.addActivityIfNotPresent(activity)
        packages.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /** Opens [page], signs in on its form, and returns the intent for the address that the page sends the browser to. */
    fun signIn(page: Uri, email: String, password: String): Intent {
        val url = URL(page.toString())
        val form = open(url).inputStream.bufferedReader().use { it.readText() }
        val action = Regex("action=\"([^\"]*)\"").find(form)!!.groupValues[1].replace("&amp;", "&")
        val post = open(URL(url, action))
        post.requestMethod = "POST"
        post.doOutput = true
        post.outputStream.use { it.write("email=${URLEncoder.encode(email, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}".toByteArray()) }
        val next = post.getHeaderField("Location") ?: error("the page did not sign in: HTTP ${post.responseCode}")
        return Intent(Intent.ACTION_VIEW, Uri.parse(next)).addCategory(Intent.CATEGORY_BROWSABLE)
    }

    private fun open(url: URL) = (url.openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
}
