/*
 * Turns pages of TenantCallsQuery results into one PaginationList of BmxCall. Each call fragment
 * becomes a BmxCall with type APP and CallStatus.UNKNOWN. Its GraphQL status and notification
 * enums are translated by the two private when functions, and missing values fall back to UNKNOWN.
 * Calls are then deduplicated by id, and the cursor of the last page that reports a next page is
 * returned with them. CallMapper wraps the extension as a plain function.
 */
package app.calls.history

import app.support.DateTimeUtils
import analytics.events.withTenantTimeZone
import app.graphql.operations3.TenantCallsQuery
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallDisplayStatus
import com.elnorel.elnorel.model.domain.BmxCall
import com.elnorel.elnorel.model.dto.Call
import com.elnorel.elnorel.model.dto.CallStatus
import com.elnorel.elnorel.model.dto.PaginationList
import com.elnorel.gql.denizen.type.CallNotificationTypeEnum
import com.elnorel.gql.denizen.type.CallStatusEnum

/**
 * Several server statuses fold into one display value: four into MISSED and three into ANSWERED.
 * The when has no else branch, so a new CallStatusEnum constant breaks the build until it is
 * mapped here.
 */
private fun toCallDisplayStatus(status: CallStatusEnum): CallDisplayStatus = when (status) {
    CallStatusEnum.CANCELED -> CallDisplayStatus.MISSED
    CallStatusEnum.OPENED_DOOR -> CallDisplayStatus.DOOR_OPENED
    CallStatusEnum.CONNECTED -> CallDisplayStatus.ANSWERED
    CallStatusEnum.VOIP_CONNECTED -> CallDisplayStatus.ANSWERED
    CallStatusEnum.CONNECTING_SIP -> CallDisplayStatus.ANSWERED
    CallStatusEnum.TIMEOUT_CONNECT -> CallDisplayStatus.MISSED
    CallStatusEnum.TIMEOUT_ONLINE_SIGNAL -> CallDisplayStatus.MISSED
    CallStatusEnum.REJECTED -> CallDisplayStatus.REJECTED
    CallStatusEnum.VOIP_ROLLOVER -> CallDisplayStatus.MISSED
    CallStatusEnum.INITIALIZING -> CallDisplayStatus.INITIALIZING
    CallStatusEnum.UNKNOWN__ -> CallDisplayStatus.UNKNOWN
}

/**
 * FRONT_DESK calls are shown the same way as VISITOR calls.
 */
private fun toNotificationType(type: CallNotificationTypeEnum): Call.NotificationType = when (type) {
    CallNotificationTypeEnum.FRONT_DESK -> Call.NotificationType.VISITOR
    CallNotificationTypeEnum.VISITOR -> Call.NotificationType.VISITOR
    CallNotificationTypeEnum.DELIVERY -> Call.NotificationType.DELIVERY
    CallNotificationTypeEnum.UNKNOWN__ -> Call.NotificationType.UNKNOWN
}

fun List<TenantCallsQuery.Node2>.mapCallHistory(): PaginationList<BmxCall> {
    val bmxCalls = mutableListOf<BmxCall>()
    // Stays null unless some page reports hasNextPage true; a later such page overwrites an
    // earlier one.
    var endCursor: String? = null
    forEach {
        it.onTenant?.calls?.nodes?.forEach { node ->
            node?.tenantCallFragment?.let { fragment ->
                val loggedAt = DateTimeUtils.instance.parseDateTimeOrNull(
                    fragment.loggedAt.toString()
                )
                // Keeps only the digit characters of the id, e.g. "a1b2" gives "12"; an id without
                // digits becomes an empty string.
                val unitId = fragment.id.filter { id -> id.isDigit() }
                val bmsCall = BmxCall(
                    unitId,
                    fragment.guid,
                    Call.Type.APP,
                    fragment.notificationType?.let { notificationType ->
                        toNotificationType(notificationType)
                    } ?: Call.NotificationType.UNKNOWN,
                    fragment.imageUrl,
                    fragment.displayStatus?.let { displayStatus ->
                        toCallDisplayStatus(displayStatus)
                    } ?: CallDisplayStatus.UNKNOWN,
                    CallStatus.UNKNOWN,
                    false,
                    loggedAt?.withTenantTimeZone()?.time,
                    null
                ).apply {
                    // The note is set only when the device has a name.
                    fragment.device?.deviceFragment?.name?.let { name -> note = name }
                    bmxCalls.add(this)
                    // Here it is the outer page, not the call, so the cursor is only taken from
                    // pages that yielded at least one call.
                    if (it.onTenant?.calls?.pageInfo?.pageInfoFragment?.hasNextPage == true) {
                        endCursor = it.onTenant?.calls?.pageInfo?.pageInfoFragment?.endCursor
                    }
                }
            }
        }
    }

    val uniqueBmxCalls = mutableListOf<BmxCall>()
    // add returns false for an id already seen, so the first call with each id is kept and list
    // order is preserved.
    val seenIds = mutableSetOf<String>()
    bmxCalls.forEach {
        if (seenIds.add(it.id)) {
            uniqueBmxCalls.add(it)
        }
    }
    return PaginationList<BmxCall>(uniqueBmxCalls, endCursor)
}

object CallMapper {
    fun mapCallHistory(nodes: List<TenantCallsQuery.Node2>): PaginationList<BmxCall> = nodes.mapCallHistory()
}
