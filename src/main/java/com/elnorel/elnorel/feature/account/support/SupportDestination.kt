package com.elnorel.elnorel.feature.account.support

import android.net.Uri

sealed class SupportDestination(val path: String) {
    object RootDestination : SupportDestination("")
    object FaqDestination: SupportDestination("support-faq")
    object NewRequestDestination: SupportDestination("support-new")
    /**
     * Path is support-details/<message>/<messageHash>; message is URI-encoded, spaces aside, so
     * it stays one segment.
     */
    class DetailsDestination(message: String, messageHash: Long): SupportDestination("support-details/${Uri.encode(message, " ")}/$messageHash")
    object RequestsDestination: SupportDestination("support-requests")

}
