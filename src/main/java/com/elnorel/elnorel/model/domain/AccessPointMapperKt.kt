/*
 * Maps GraphQL access point, reservation, building, time restriction and lock fragments onto the
 * app's Bmx domain models. toAccessPoints hands each tenant node to toAccessPoint, which passes
 * the nested parts to toAccessPointCapabilities, toTimeRestrictions, toBuilding and
 * toReservations. Missing text usually becomes an empty string, while fields asserted with !!
 * throw when absent.
 */
package com.elnorel.elnorel.model.domain

import app.gql.fragments.AccessPointFragment
import app.gql.fragments.RemoteLockFragment
import app.gql.fragments.TimeRestriction
import app.graphql.operations3.TenantAccessPointsQuery
import app.support.AccessPointScheduleManager
import com.elnorel.elnorel.domain.model.PartnersIntegration
import com.elnorel.gql.denizen.type.AccessPointCapabilitiesEnum
import com.elnorel.gql.denizen.type.RemoteLockCapabilitiesEnum
import com.elnorel.gql.denizen.type.SmartLockCapabilitiesEnum

fun AccessPointFragment.toAccessPoint(tenantId: String): BmxAccessPoint {
    // A missing open duration becomes 0, and a missing online flag counts as online. Reader serial
    // numbers are merged across all cloud controllers with repeats removed, so two controllers
    // that both list R1 yield a single R1.
    val accessPoint = BmxAccessPoint(
        id = id,
        name = name.orEmpty(),
        legacyId = legacyId,
        openDuration = openDuration ?: 0,
        capabilities = toAccessPointCapabilities(capabilities!!),
        accessSchedule = accessTimes?.map { it.timeRestrictionFragment }.toTimeRestrictions(),
        doorOpenSchedules = doorOpenSchedules?.map { it.timeRestrictionFragment }.toTimeRestrictions(),
        building = toBuilding(this),
        reservations = reservations.toReservations(),
        intercomDevices = devices?.nodes?.mapNotNull { it?.onIntercom?.let { intercom ->
            BmxIntercomDevice(
                id = intercom.id,
                name =  intercom.name.orEmpty(),
                serialNumber = intercom.serialNumber
            )
        }}.orEmpty(),
        cloudBasedAccessControllerReaderSerialNumbers = devices?.nodes
            ?.flatMap { it?.onCloudBasedAccessController?.readerSerialNumbers ?: emptyList() }
            ?.distinct().orEmpty(),
        isOnline = online ?: true
    )
    accessPoint.tenantId = tenantId
    // Status is computed last, from the finished access point. An unknown inOpenHours is treated
    // as outside open hours.
    accessPoint.status = AccessPointScheduleManager(accessPoint, inOpenHours ?: false).status
    return accessPoint
}

fun TenantAccessPointsQuery.Node2.toAccessPoints(tenantId: String): List<BmxAccessPoint> {
    // A node that is not a tenant, or that has no access points, yields an empty list. A null
    // entry inside the node list throws.
    return onTenant?.accessPoints?.nodes?.map {
        it!!.accessPointFragment.toAccessPoint(tenantId)
    }.orEmpty()
}

// Only the first reservation node is taken into account.
fun AccessPointFragment.Reservations?.toReservations(): BmxAccessPointReservations? {
    val node = this?.accessPointReservationFragment?.nodes?.firstOrNull() ?: return null
    // A reservation of the user's own is checked first and must carry an amenity id. The start and
    // end values must already be strings, otherwise the casts throw.
    node.onReservation?.let {
        return BmxAccessPointReservations(
            id = it.id,
            startsAt = it.startsAt as String,
            endsAt = it.endsAt as String,
            isOwnReservation = true,
            amenity = BmxAccessPointAmenity(it.amenity?.id!!),
        )
    }
    node.onAnonymousReservation?.let {
        return BmxAccessPointReservations(
            id = it.id,
            startsAt = it.startsAt as String,
            endsAt = it.endsAt as String,
            isOwnReservation = false,
            amenity = null
        )
    }
    // If the first node is of neither kind, no reservation is returned, even when later nodes
    // exist.
    return null
}

fun toBuilding(accessPointFragment: AccessPointFragment): BmxBuilding {
    // The fragment must include a building. A missing virtual keys period defaults to a 365-day
    // pass limit.
    return accessPointFragment.building!!.buildingFragment.let {
        BmxBuilding(
            id = it.id,
            guid = it.guid.orEmpty(),
            name = it.name.orEmpty(),
            contactLabel = it.contactLabel.orEmpty(),
            contactPhoneNumber = it.contactPhoneNumber.orEmpty(),
            timeZone = it.timeZone.orEmpty(),
            amenityReservationsFeeStrategy = it.amenityReservationsFeeStrategy,
            virtualPassDayLimit = it.virtualKeysDurationPeriod ?: 365,
            suspended = it.suspended,
            intercomBleDeviceKey = it.intercomBleDeviceKey,
        ).apply {
            // Capabilities and tags are assigned after construction. Names for which the lookups
            // return null are dropped, and a missing source list leaves the property null rather
            // than an empty set.
            capabilities = it.capabilities?.mapNotNull { bc -> BmxBuildingCapability.fromCapability(bc.name) }?.toSet()
            tags = it.enabledIntegrations?.mapNotNull { pi -> PartnersIntegration.fromIntegration(pi.name) }?.toSet()
        }
    }
}

fun List<TimeRestriction>?.toTimeRestrictions(): List<BmxTimeRestriction>? {
    // A null list stays null instead of becoming empty. Every entry must carry from, to and days,
    // and repeated weekday names collapse into one set element.
    return this?.map { config ->
        BmxTimeRestriction(
            from = config.from!!,
            to = config.to!!,
            weekdays = config.days!!
                .map { BmxWeekday.findByWeekday(it.name) }
                .toMutableSet()
        )
    }
}

fun toAccessPointCapabilities(capabilities: List<AccessPointCapabilitiesEnum>): Set<BmxAccessPointCapability> {
    return capabilities.map {
        // Any Throwable from the lookup falls back to "Unknown". Because the result is a set,
        // several unmatched values collapse into one "Unknown" entry. The remote lock and smart
        // lock versions below follow the same pattern.
        try {
            BmxAccessPointCapability.findByCapability(it.name)
        } catch (e: Throwable) {
            BmxAccessPointCapability.findByCapability("Unknown")
        }
    }.toSet()
}

fun RemoteLockFragment.toRemoteLock(): BmxRemoteLock {
    return BmxRemoteLock(
        id = id,
        name = name.orEmpty(),
        legacyDeviceId = legacyDeviceId,
        capabilities = capabilities?.let { toRemoteLockCapabilities(it) },
        isAtUnitDoors = atUnitDoors,
    )
}

fun toRemoteLockCapabilities(capabilities: List<RemoteLockCapabilitiesEnum>): Set<BmxAccessPointCapability> {
    return capabilities.map {
        try {
            BmxAccessPointCapability.findByCapability(it.name)
        } catch (e: Throwable) {
            BmxAccessPointCapability.findByCapability("Unknown")
        }
    }.toSet()
}

fun toSmartLockCapabilities(capabilities: List<SmartLockCapabilitiesEnum>): Set<BmxAccessPointCapability> {
    return capabilities.map {
        try {
            BmxAccessPointCapability.findByCapability(it.name)
        } catch (e: Throwable) {
            BmxAccessPointCapability.findByCapability("Unknown")
        }
    }.toSet()
}
