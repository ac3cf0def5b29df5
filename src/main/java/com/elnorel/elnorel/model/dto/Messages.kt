/*
 * Flattens the GraphQL tenant messages query result into a paginated list of BmxMessage,
 * translating GraphQL origins into MessageOrigin.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.model.domain.BmxMessage
import com.elnorel.gql.denizen.type.MessageOriginEnum
import analytics.events.withTenantTimeZone
import app.graphql.operations3.TenantMessagesQuery
import app.support.DateTimeUtils

fun TenantMessagesQuery.MessagesData.toBmxMessagesList(): PaginationList<BmxMessage> {
    val items = mutableListOf<BmxMessage>()
    var nextPageCursor: String? = null
    // Walks every tenant node's messages and keeps only text messages with a tenant fragment. A
    // missing createdAt skips that message through return@message.
    nodes.forEach { messageNode ->
        messageNode?.onTenant?.messages?.nodes?.forEach message@{ messageData ->
            messageData?.onTextMessage?.tenantMessageFragment?.run {
                // An unparseable date still keeps the message, with loggedAt left null.
                val date =
                    DateTimeUtils.instance.parseDateTimeOrNull(createdAt?.toString() ?: return@message)
                // The id keeps only its digits, so "Msg:42" becomes "42", while messageId below
                // keeps the raw id.
                BmxMessage(
                    id = id.filter { it.isDigit() },
                    title = title,
                    message = body,
                    loggedAt = date?.withTenantTimeZone()?.time,
                    logoMediumUrl = logoUrl,
                    imageMediumUrl = imageUrl,
                    origin = origin?.toMessageOrigin() ?: MessageOrigin.UNKNOWN,
                    deviceName = source?.onDevice?.name,
                ).apply {
                    messageId = this@run.id
                    items.add(this)
                }
                // This runs once per kept message and never resets the cursor, so the last message
                // whose node reports hasNextPage supplies it. If no node does, the cursor stays
                // null.
                if (messageNode.onTenant?.messages?.pageInfo?.pageInfoFragment?.hasNextPage == true) {
                    nextPageCursor = messageNode.onTenant?.messages?.pageInfo?.pageInfoFragment?.endCursor
                }
            }
        }
    }
    // Duplicates by digit-only id are dropped, and the first occurrence is kept.
    return PaginationList(items.distinctBy { it.id }, nextPageCursor)
}


/**
 * The exhaustive when means a new enum value fails compilation until it is mapped here.
 */
fun MessageOriginEnum.toMessageOrigin(): MessageOrigin {
    return when (this) {
        MessageOriginEnum.BUILDING -> MessageOrigin.PROPERTY_MANAGEMENT
        MessageOriginEnum.DELIVERY -> MessageOrigin.PACKAGE_ROOM
        MessageOriginEnum.FRONT_DESK_STATION -> MessageOrigin.FRONT_DESK
        MessageOriginEnum.VISITOR -> MessageOrigin.VISITOR
        MessageOriginEnum.UNKNOWN__ -> MessageOrigin.UNKNOWN
    }
}
