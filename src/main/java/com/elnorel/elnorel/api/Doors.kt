package com.elnorel.elnorel.api

import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.gql.type.DoorReleaseMethodsEnum
import com.elnorel.gql.type.DoorReleaseTypesEnum
import query.DoorReleasesQuery

/**
 * Any visitor type without its own branch maps to UNKNOWN, and so does the client's unknown value.
 */
private fun toDoorReleaseMethod(typeEnum: DoorReleaseTypesEnum):Door.VisitorType =
        when(typeEnum) {
            DoorReleaseTypesEnum.VISITOR -> Door.VisitorType.VISITOR
            DoorReleaseTypesEnum.DELIVERY -> Door.VisitorType.DELIVERY
            DoorReleaseTypesEnum.UNKNOWN__ -> Door.VisitorType.UNKNOWN
            else -> Door.VisitorType.UNKNOWN
        }

@Throws(IllegalArgumentException::class)
fun DoorReleasesQuery.Data.toDoorsList(): PaginationList<Door> {
    val doorsList = ArrayList<Door>()
    // Stays null unless some edge with at least one door node reports another page; the last such
    // edge's end cursor wins.
    var nextPage: String? = null

    edges().forEach {
        // Safe calls skip null edges, nodes and door lists.
        it?.node()?.doors()?.nodes()?.forEach { art ->

            val method = art?.details()?.releaseMethod()?.let { toReleaseMethod(it) } ?: Door.ReleaseMethod.UNKNOWN
            val type = art?.details()?.visitorType()?.let {toDoorReleaseMethod(it)} ?: Door.VisitorType.UNKNOWN
            val name = art?.details()?.name()
            val c = art?.details()?.name()
            val last = DateFormatter.parse(
                    art?.details()?.createdAt().toString()
            )
            val door = Door(method, type, name = name, configurableName = c, release_recorded_at = last)
            // A panel, when present, supplies the name of its device's unit; only when there is no
            // panel is the location's place name used.
            if (art?.details()?.panel() != null) {
                door.panelName = art.details().panel().device().unit().name()
            } else {
                door.panelName = art?.details()?.location()?.place()?.name()
            }
            // Keep only the digits of the door id
            door.id = art?.details()?.doorId()?.filter(Char::isDigit)
            doorsList.add(door)

            if (it.node().doors().pageInfo().pageInfoFields().hasNextPage()) {
                nextPage = it.node().doors().pageInfo().pageInfoFields().endCursor()
            }
        }

    }
    // Keep the first door for each id
    val set = hashSetOf<String?>()
    val disticntList = arrayListOf<Door>()
    doorsList.forEach {
        // HashSet.add returns false for an id already seen. For ids 7, 7, null, null, only the
        // first 7 door and the first null door are kept. An id with no digits becomes an empty
        // string and is shared in the same way.
        if (set.add(it.id))
            disticntList.add(it)
    }
    return PaginationList(disticntList, nextPage)
}

/**
 * Unlisted release methods and the client's unknown value map to UNKNOWN. Several server names map
 * to Door values with different names, so match on the enum, not on its text.
 */
private fun toReleaseMethod(methodEnum: DoorReleaseMethodsEnum): Door.ReleaseMethod =
 when (methodEnum) {
        DoorReleaseMethodsEnum.MOBILE_CALL -> Door.ReleaseMethod.APP
        DoorReleaseMethodsEnum.VIRTUAL_KEY_SCAN -> Door.ReleaseMethod.VIRTUAL_KEY_SCAN
        DoorReleaseMethodsEnum.NFC -> Door.ReleaseMethod.NFC
        DoorReleaseMethodsEnum.VOIP_CALL -> Door.ReleaseMethod.VOIP
        DoorReleaseMethodsEnum.BLUETOOTH -> Door.ReleaseMethod.BLUETOOTH
        DoorReleaseMethodsEnum.SWIPE_TO_OPEN -> Door.ReleaseMethod.FRONT_DOOR_VIEW
        DoorReleaseMethodsEnum.RFID -> Door.ReleaseMethod.RFID
        DoorReleaseMethodsEnum.API -> Door.ReleaseMethod.PARTNER_APP
        DoorReleaseMethodsEnum.DELIVERY_PASS -> Door.ReleaseMethod.DELIVERY_PASS
        DoorReleaseMethodsEnum.REMOTE_DOORMAN -> Door.ReleaseMethod.DELIVERY_CONCIERGE
        DoorReleaseMethodsEnum.VIRTUAL_KEY_PIN -> Door.ReleaseMethod.VIRTUAL_KEY_PIN
        DoorReleaseMethodsEnum.DOOR_SENSOR -> Door.ReleaseMethod.DOOR_SENSOR
        DoorReleaseMethodsEnum.FRONT_DESK_STATION -> Door.ReleaseMethod.FRONT_DESK
        DoorReleaseMethodsEnum.FRONT_DESK_STATION_CALL -> Door.ReleaseMethod.FRONT_DESK_STATION_CALL
        DoorReleaseMethodsEnum.REQUEST_TO_EXIT -> Door.ReleaseMethod.REQUEST_TO_EXIT
        DoorReleaseMethodsEnum.SCHEDULER -> Door.ReleaseMethod.SCHEDULER
        DoorReleaseMethodsEnum.TENANT_PIN -> Door.ReleaseMethod.TENANT_PIN
        DoorReleaseMethodsEnum.VEHICLE_STICKER -> Door.ReleaseMethod.VEHICLE_STICKER
        DoorReleaseMethodsEnum.UNKNOWN__ -> Door.ReleaseMethod.UNKNOWN
        else -> Door.ReleaseMethod.UNKNOWN
    }
