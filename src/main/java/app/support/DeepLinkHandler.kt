package app.support

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.model.domain.ExternalLink
import com.elnorel.elnorel.model.domain.ExternalLinkType

/**
 * The links that open the app on one of its pages (the intent's data): a reservation
 * (`.../reservations/<id>?unit_id=<unit>`, or `reservation_id` given as a parameter), the
 * reservations page (`.../reservations`) or the privacy policy (`.../privacy...`). The home tabs
 * observe [links] and show the page; another URI is no link of the app's.
 */
object DeepLinkHandler {
    private val linkData = MutableLiveData<ExternalLink>()

    val links: LiveData<ExternalLink>
        get() = linkData

    fun hasLink(intent: Intent?): Boolean = parse(intent?.data) != null

    /** Publishes the intent's link, if it carries one. */
    fun handle(intent: Intent?) {
        parse(intent?.data)?.let { linkData.value = it }
    }

    fun parse(uri: Uri?): ExternalLink? {
        val segments = uri?.pathSegments ?: return null
        val unitId = uri.getQueryParameter("unit_id")
        val reservationIndex = segments.indexOf("reservations")
        return when {
            reservationIndex >= 0 -> {
                val reservationId = uri.getQueryParameter("reservation_id") ?: segments.getOrNull(reservationIndex + 1)
                if (reservationId.isNullOrEmpty()) {
                    ExternalLink(unitId, null, ExternalLinkType.VIEW_RESERVATION_MAIN_PAGE)
                } else {
                    ExternalLink(unitId, reservationId, ExternalLinkType.VIEW_RESERVATION_DETAIL)
                }
            }
            segments.any { it.startsWith("privacy") } -> ExternalLink(unitId, null, ExternalLinkType.VIEW_PRIVACY_POLICY)
            else -> null
        }
    }
}
