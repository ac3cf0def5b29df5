/*
 * Holds one page of events and the next-page link, and extracts that link's "end" query parameter.
 */
package com.tallevo.network.model

import android.net.Uri

class EventsWrapper(
    var endStr: String? = null,
    var events: List<Event>? = listOf()
) {
    private companion object {
        private const val QUERY_PARAMETER_END = "end"
    }

    /**
     * Null when endStr is null or empty, or when the link has no end parameter or a blank one;
     * e.g. "/events?end=123" gives "123".
     */
    val endParameter: String?
        get() = endStr
            ?.let {
                if (it.isEmpty()) {
                    return@let null
                }

                Uri.parse(endStr)
                    .getQueryParameter(QUERY_PARAMETER_END)
                    .takeIf { queryParam -> !queryParam.isNullOrBlank() }
            }
}
