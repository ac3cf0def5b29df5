/*
 * Lists message senders, each carrying the string resource id that Message.originName shows as its
 * label.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.R

enum class MessageOrigin(
    val resource: Int
) {

    PROPERTY_MANAGEMENT(R.string.message_origin_property_management),
    PACKAGE_ROOM(R.string.message_origin_package_room),
    FRONT_DESK(R.string.message_origin_front_desk),
    VISITOR(R.string.message_origin_visitor),
    UNKNOWN(R.string.message_origin_unknown);

    /**
     * Message.originName uses this to prefer the device name for these two origins.
     */
    val isPackageRoomOrFrontDesk: Boolean
        get() = this == PACKAGE_ROOM || this == FRONT_DESK

}
