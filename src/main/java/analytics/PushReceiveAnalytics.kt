/*
 * Logs each received push with its type and provider, plus two values worked out at that moment:
 * the call type, taken from a stored multiple-device flag, and the current network transport. Both
 * helpers read device state through the held Context, so they reflect conditions at the moment of
 * logging.
 */
package analytics

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import analytics.events.toFirebaseBundle
import app.auth.config.SharedPreferencesUtil2

class PushReceiveAnalytics(
    private val context: Context,
    analyticsRepository: AnalyticsRepository
) : AnalyticsLogger(analyticsRepository) {

    /**
     * Returns "ma" when the stored flag reports multiple devices and "regular" otherwise.
     */
    private fun resolveCallType(): String =
        if (SharedPreferencesUtil2.isMultipleDevice(context)) "ma" else "regular"

    /**
     * activeNetwork and getNetworkCapabilities need the ACCESS_NETWORK_STATE permission at
     * runtime; this annotation only silences the lint check.
     */
    @SuppressLint("MissingPermission")
    private fun resolveNetworkType(): String? {
        // Yields null when there is no connectivity service or no active network with
        // capabilities.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return null
        val capabilities = connectivityManager
            .getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return null
        // Cellular is tested first, so a network that reports both transports is logged as
        // "cellular"; any other transport gives null.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            else -> null
        }
    }

    fun logPushReceived(
        type: String,
        provider: String?
    ) {
        logEvent(
            EventId.PUSH_RECEIVE,
            mapOf(
                ParamId.NETWORK to resolveNetworkType(),
                ParamId.CALL_TYPE to resolveCallType(),
                ParamId.TYPE to type,
                ParamId.PROVIDER to provider
            ).toFirebaseBundle()
        )
    }
}
