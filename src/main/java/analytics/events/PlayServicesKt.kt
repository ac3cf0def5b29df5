/*
 * Checks whether Google Play services are available on the device and opens URLs in a Custom Tab.
 */
package analytics.events

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

fun Context.isGooglePlayAvailable(): Boolean {
    val status =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
    // Only SUCCESS counts; any other status, such as an update being required, returns false.
    return status == ConnectionResult.SUCCESS
}

fun Context.isGmsSupported(): Boolean {
    return this.hasCompanionPackage() && this.isGooglePlayAvailable()
}

/**
 * True when the named package is absent, or when it is present with a non-null signatures array.
 */
fun Context.hasCompanionPackage(): Boolean {
    return try {
        @Suppress("DEPRECATION")
        val sig = packageManager.getPackageInfo("com.google.android.wearable.app.cn", PackageManager.GET_SIGNATURES).signatures
        sig != null
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }
}

fun Context.openCustomTab(url: String) {
    val customTabsIntent = CustomTabsIntent.Builder().build()
    // Uses a default-built Custom Tabs intent with no extra options set.
    customTabsIntent.launchUrl(this, Uri.parse(url))
}
