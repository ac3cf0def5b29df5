/*
 * Passes installer queries and vendor RFID tag actions straight to InstallerDataSource, without
 * changing arguments or results. The read methods default to FetchPolicy.CacheAndNetwork unless
 * the caller passes another policy. Nothing here catches errors, so any failure from the data
 * source reaches the caller.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.data_source.InstallerDataSource

class InstallerRepository(
    private val dataSource: InstallerDataSource
) {
    suspend fun getTenantsByBuildingId(
        propertyId: String,
        fetchPolicy: FetchPolicy = FetchPolicy.CacheAndNetwork
    ) = dataSource.getTenantsByBuildingId(propertyId, fetchPolicy)

    /**
     * tenantId may be left out, and it is then passed on as null.
     */
    suspend fun getRalvaTiaByTenantId(
        propertyId: String,
        tenantId: String? = null,
        fetchPolicy: FetchPolicy = FetchPolicy.CacheAndNetwork,
    ) = dataSource.getRalvaTiaByTenantId(propertyId, tenantId, fetchPolicy)

    suspend fun getFobsByTenantId(
        tenantId: String,
        fetchPolicy: FetchPolicy = FetchPolicy.CacheAndNetwork,
    ) = dataSource.getFobsByTenantId(tenantId, fetchPolicy)

    /**
     * Unlike the query methods above, this one takes no fetch policy.
     */
    suspend fun fetchLornenoAccessCodes(
        propertyId: String,
    ) = dataSource.fetchLornenoAccessCodes(propertyId)

    /**
     * Both tag actions need a vendor and a device ID, and reassignment also names the target
     * tenant.
     */
    suspend fun blockVendorRfidTag(
        vendorId: String,
        deviceId: String
    ) = dataSource.blockVendorRfidTag(vendorId, deviceId)


    suspend fun reassignVendorRfidTag(
        vendorId: String,
        deviceId: String,
        tenantId: String
    ) = dataSource.reassignVendorRfidTag(vendorId, deviceId, tenantId)
}
