package com.elnorel.elnorel.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * [CallDetails] is an encapsulation of the details of a [Call] and [CallState].
 */
@Parcelize
data class CallDetails(
    val guid: String = "",
    var status: CallStatus = CallStatus.UNKNOWN,
    var imageUrl: String? = null,
    var notificationType: Call.NotificationType = Call.NotificationType.VISITOR,
    var panelName: String? = null,
    var provider: CallProvider = CallProvider.INTERNAL,
    var providerToken: String? = null,
    var sourceId: Int,
    var sourceType: SourceType = SourceType.UNKNOWN,
    var sourceName: String? = "",
) : Parcelable
