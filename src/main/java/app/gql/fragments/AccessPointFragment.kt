/*
 * Holds a parsed access point as immutable data, with scalar fields directly on the class and
 * nested selections as nested classes. Most nested wrappers pair a __typename string with another
 * fragment's data, so schedules, access times, building and reservations reuse shared fragment
 * types instead of repeating their fields. Nearly every property is nullable, so callers must
 * handle absent values.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.AccessPointCapabilitiesEnum

data class AccessPointFragment(
    val id: String,
    val legacyId: String?,
    val name: String?,
    val capabilities: List<AccessPointCapabilitiesEnum>?,
    val openDuration: Int?,
    val online: Boolean?,
    val inOpenHours: Boolean?,
    val doorOpenSchedules: List<DoorOpenSchedule>?,
    val accessTimes: List<AccessTime>?,
    val building: Building?,
    val devices: Devices?,
    val reservations: Reservations?
) : Executable.Data {
    data class DoorOpenSchedule(
        val __typename: String,
        val timeRestrictionFragment: TimeRestriction
    )

    data class AccessTime(
        val __typename: String,
        val timeRestrictionFragment: TimeRestriction
    )

    data class Building(
        val __typename: String,
        val buildingFragment: app.gql.fragments.Building2
    )

    data class Devices(
        val nodes: List<Node?>?
    )

    data class Reservations(
        val __typename: String,
        val accessPointReservationFragment: AccessPointReservationFragment
    )

    /**
     * Each device node carries its __typename plus one nullable field for each kind of device it
     * may be.
     */
    data class Node(
        val __typename: String,
        val onIntercom: OnIntercom?,
        val onCloudBasedAccessController: OnCloudBasedAccessController?
    )

    data class OnIntercom(
        val id: String,
        val name: String?,
        val serialNumber: String?
    )

    data class OnCloudBasedAccessController(
        val readerSerialNumbers: List<String>?
    )

}
