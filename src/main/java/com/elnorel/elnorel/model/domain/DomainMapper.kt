/*
 * Turns GraphQL building, tenant and unit fragments into the domain models BmxBuilding, BmxTenant
 * and BmxUnit. toTenantWithBuilding is the fullest path: it calls toTenantFromFragment, which maps
 * the unit through toUnit and the building through toBuilding, which uses toCapabilities.
 * toBuilding leaves the rensatro fields null, and only toTenantWithBuilding fills them.
 * toTenantFromNode builds a reduced tenant with no building and all feature flags off.
 */
@file:JvmName("DomainMapper")

package com.elnorel.elnorel.model.domain

import com.elnorel.gql.denizen.type.BuildingCapabilitiesEnum
import app.fragment.TenantFragment as TenantNodeFragment
import app.gql.fragments.Building2 as BuildingFragment
import app.gql.fragments.TenantFragment
import app.gql.fragments.UnitFragment
import com.elnorel.elnorel.domain.model.PartnersIntegration
import app.graphql.operations3.TenantQuery
import app.support.DateTimeUtils
import java.util.GregorianCalendar

/**
 * Missing text fields become empty strings and a missing pass-day limit becomes 365. The rensatro
 * fields stay null here and are filled only by toTenantWithBuilding.
 */
fun BuildingFragment.toBuilding(): BmxBuilding {
    // toCapabilities returns null when no name is known, and the elvis turns that or a missing
    // list into an empty set, so capabilities is never null from here.
    val capabilities = this.capabilities?.let { toCapabilities(it) } ?: emptySet()

    // Unlike capabilities, tags stays null when enabledIntegrations is missing but becomes an
    // empty set when no integration name is recognised.
    val tags = enabledIntegrations?.mapNotNull { PartnersIntegration.fromIntegration(it.name) }?.toSet()

    val building = BmxBuilding(
            id = id,
            guid = guid ?: "",
            name = name ?: "",
            contactLabel = contactLabel ?: "",
            contactPhoneNumber = contactPhoneNumber ?: "",
            timeZone = timeZone ?: "",
            amenityReservationsFeeStrategy = amenityReservationsFeeStrategy,
            virtualPassDayLimit = virtualKeysDurationPeriod?: 365,
            geofence = geofence?.geofenceFragment?.let { GeofenceMapper.to(it) },
            suspended = suspended,
            intercomBleDeviceKey = intercomBleDeviceKey,
            rensatroEncryptedCredentialBlob = null,
            rensatroKmd = null
        )
    // Capabilities and tags are assigned on the built object after construction rather than passed
    // to the constructor.
    building.capabilities = capabilities
    building.tags = tags
    return building
}

// Returns null when none of the capabilities is known.
fun toCapabilities(capabilities: List<BuildingCapabilitiesEnum>): Set<BmxBuildingCapability>? =
    capabilities.mapNotNull { BmxBuildingCapability.fromCapability(it.name) }.toSet().takeIf { it.isNotEmpty() }

/**
 * Only id, names and unit come from the node; building, pin codes and message are null and every
 * feature flag is false.
 */
fun TenantNodeFragment.toTenantFromNode(): BmxTenant {

    val unitFragment = this.unit?.unitFragment

    // The label is passed through unchanged here, whereas toUnit replaces a missing label with "".
    val unit = unitFragment?.let { BmxUnit(id = it.id, label = it.label) }

    // Blank name parts are left out of the full name.
    val fullName = listOfNotNull(firstName.takeUnless { it.isNullOrBlank() }, lastName.takeUnless { it.isNullOrBlank() }).joinToString(separator = " ")
    return BmxTenant(
        id = id,
        firstName = firstName ?: "",
        lastName = lastName ?: "",
        name = fullName,
        inactiveAfter = null,
        unit = unit,
        building = null,
        pinCode = null,
        legacyPinCode = null,
        awayMessage = null,
        notificationPreference = null,
        deliveryPassEnabled = false,
        geofenceEnabled = false,
        virtualKeyEnabled = false,
        virtualFobEntryEnabled = false,
        maintenanceRequestsEnabled = false
    )
}

fun TenantFragment.toTenantFromFragment(): BmxTenant {
    val unit = this.unit?.unitFragment?.let { it.toUnit() }
        val building = this.building?.buildingFragment?.let { it.toBuilding() }

    // Only a GregorianCalendar result is kept further down; any other type or a null result leaves
    // inactiveAfter null.
    val inactiveAfter = DateTimeUtils.instance.parseDateTimeOrNull(this.inactiveAfter.toString())

    // If both parts are blank the name is "", for example "Ana" and " " give "Ana".
    val fullName = listOfNotNull(firstName.takeUnless { it.isNullOrBlank() },
                                 lastName.takeUnless { it.isNullOrBlank() }).joinToString(separator = " ")

    // Only deliveryPassEnabled gets a false default; the other flags are passed through as they
    // are.
    return BmxTenant(
        id = id,
        firstName = firstName ?: "",
        lastName = lastName ?: "",
        name = fullName,
        inactiveAfter = inactiveAfter as? GregorianCalendar,
        unit = unit,
        building = building,
        pinCode = pinCode,
        legacyPinCode = legacyPinCode,
        awayMessage = awayMessage,
        notificationPreference = notificationPreference,
        deliveryPassEnabled = deliveryPassEnabled ?: false,
        geofenceEnabled = geofenceEnabled,
        virtualKeyEnabled = virtualKeyEnabled,
        virtualFobEntryEnabled = virtualFobEntryEnabled,
        maintenanceRequestsEnabled = maintenanceRequestsEnabled,
    )
}

fun TenantQuery.Node.toTenantWithBuilding(): BmxTenant {
    // A node without a tenant fragment is an error, not a null tenant.
    val tenant = tenantFragment?.toTenantFromFragment()
        ?: throw IllegalStateException ("Missing tenant fragment for tenant node")

    // The credential comes from the node's onTenant building, not from the fragment's building
    // that toBuilding mapped.
    val rensatro = onTenant?.building?.rensatroReaderBleCredential

    // The rensatro credential is attached only when the tenant has a building; with no building it
    // is discarded.
    return tenant.copy(
        building = tenant.building?.copy(
            rensatroEncryptedCredentialBlob = rensatro?.encryptedCredentialBlob,
            rensatroKmd = rensatro?.kmd
        )
    )
}

/**
 * Only the label gets a default; the id is copied as is.
 */
fun UnitFragment.toUnit(): BmxUnit =
    BmxUnit(id = id, label = label ?: "")
