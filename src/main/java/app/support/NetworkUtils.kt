package app.support

import android.content.Context

/** The network check under the name that the repositories call. */
object NetworkUtils {
    @JvmStatic
    fun isOnline(context: Context?): Boolean = com.elnorel.elnorel.utils.NetworkUtils.isNetworkAvailable(context)
}
