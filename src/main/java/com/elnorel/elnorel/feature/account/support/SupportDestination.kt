package com.elnorel.elnorel.feature.account.support

sealed class SupportDestination(val path: String) {
    object RootDestination : SupportDestination("")
    object FaqDestination: SupportDestination("support-faq")
    object NewRequestDestination: SupportDestination("support-new")
    /**
     * Path is support-details/<message>/<messageHash>; message goes in as is, so a '/' adds
     * segments.
     */
    class DetailsDestination(message: String, messageHash: Long): SupportDestination("support-details/$message/$messageHash")
    object RequestsDestination: SupportDestination("support-requests")

}
