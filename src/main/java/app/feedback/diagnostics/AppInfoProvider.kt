package app.feedback.diagnostics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat

/**
 * The lines that a feedback report starts with: the app's version and build, then the device
 * and its Android release. The version lines are left out when the package cannot be read.
 */
class AppInfoProvider(private val context: Context) {

    fun buildVersionInfo(): String {
        val info = StringBuilder()
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            info.append("Version: ").append(packageInfo.versionName).append('\n')
            info.append("Build: ").append(PackageInfoCompat.getLongVersionCode(packageInfo)).append('\n')
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        info.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
        info.append("Android: ").append(Build.VERSION.RELEASE)
        return info.toString()
    }
}
