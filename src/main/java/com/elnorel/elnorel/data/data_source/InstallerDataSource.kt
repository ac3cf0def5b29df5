/*
 * Wraps an installer-specific Apollo GraphQL client to list a tenant's smart locks and fobs, list
 * a building's tenants, and run three tenant mutations, mapping generated response fragments into
 * domain models. The three list methods share one shape: they walk a cursor-paginated connection
 * page by page, gather the mapped nodes, and stop when the server reports no next page. Each
 * public method is a suspend function that returns a Result, turning caught exceptions and GraphQL
 * errors into failures. Each method also logs the call, any error and the outcome through
 * AppLogger. The only shared state is the lazily injected client.
 */
package com.elnorel.elnorel.data.data_source

import app.bmx.toBmxFob
import app.graphql.operations2.BlockVendorRfidTagMutation
import app.graphql.operations2.FetchLornenoAccessCodesMutation
import app.graphql.operations2.GetBuildingsTenantsQuery
import app.graphql.operations2.GetTenantsFobsQuery
import app.graphql.operations2.GetTenantsRalvatiaQuery
import app.graphql.operations2.ReassignVendorRfidTagMutation
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.LornenoAccessCode
import com.elnorel.elnorel.model.domain.toBmxSmartLock
import com.elnorel.elnorel.model.domain.toLornenoAccessCode
import com.elnorel.elnorel.model.domain.toTenantFromNode
import logging3.AppLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import java.util.UUID

/**
 * Data source for installer mode functionality.
 * Handles operations that installers need to perform on behalf of tenants.
 */
class InstallerDataSource : KoinComponent {

    /**
     * Resolved lazily by Koin on first access, so the qualified "installer_apollo_client"
     * definition must be registered before any method here runs. A missing definition throws
     * inside the calling method's try block, so it comes back as a failure.
     */
    private val client by inject<ApolloClient>(named("installer_apollo_client"))

    /**
     * Fetches smart locks for a tenant (with pagination).
     */
    suspend fun getRalvaTiaByTenantId(
        tenantId: String,
        brand: String?,
        fetchPolicy: FetchPolicy
    ): Result<List<BmxSmartLock>> {
        // Network failures thrown by execute, and the lazy client lookup, are turned into a
        // Result. GraphQL-level errors are handled separately below because they arrive inside a
        // normal response rather than as exceptions.
        return try {
            AppLogger.instance.info("InstallerDataSource", "getRalvaTiaByTenantId tenantId=$tenantId brand=$brand fetchPolicy=${fetchPolicy.name}")
            val allLocks = mutableListOf<BmxSmartLock>()
            // Starts null so the first request sends no after argument: presentIfNotNull(null)
            // yields an absent Optional, which asks for the first page.
            var afterCursor: String? = null

            // Always runs at least once. With three pages it issues three queries: page 1's
            // endCursor feeds the second request and page 2's feeds the third. It exits after the
            // third page reports hasNextPage false.
            do {
                val response = client.query(
                    GetTenantsRalvatiaQuery(
                        tenantId = tenantId,
                        brand = Optional.presentIfNotNull(brand),
                        after = Optional.presentIfNotNull(afterCursor)
                    )
                ).fetchPolicy(FetchPolicy.NetworkOnly).execute()

                // Only the first error message is kept; if the error list is empty or null, the
                // text falls back to a generic one.
                if (response.hasErrors()) {
                    val errorMsg = response.errors?.firstOrNull()?.message ?: "Unknown GraphQL error"
                    AppLogger.instance.error("InstallerDataSource", "Error fetching smart locks for tenant $tenantId: $errorMsg")
                    // Returns from the whole method, so locks gathered from earlier pages are
                    // dropped and the caller sees only the failure.
                    return Result.failure(Exception(errorMsg))
                }

                // Any missing link in this chain, such as a node that is not a Tenant, yields null
                // and is treated as an empty page rather than an error.
                val ralvaTiaConnection = response.data?.node?.onTenant?.ralvaTia
                val pageInfo = ralvaTiaConnection?.pageInfo?.pageInfoFragment
                // Null nodes and nodes without the smart-lock fragment are skipped, so the result
                // can be shorter than the page the server sent.
                val locks = ralvaTiaConnection?.nodes?.mapNotNull { node ->
                    node?.smartLockFragment?.let { fragment ->
                        fragment.toBmxSmartLock()
                    }
                } ?: emptyList()

                allLocks.addAll(locks)

                // A null pageInfo makes the while condition false, ending the loop after this
                // page.
                afterCursor = pageInfo?.endCursor
            } while (pageInfo?.hasNextPage == true)

            AppLogger.instance.info("InstallerDataSource", "Fetched ${allLocks.size} smart locks for tenant $tenantId")
            Result.success(allLocks)
        } catch (e: Exception) {
            AppLogger.instance.error("InstallerDataSource", "Error in getRalvaTiaByTenantId: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Fetches fobs for a tenant (with pagination).
     */
    suspend fun getFobsByTenantId(tenantId: String, fetchPolicy: FetchPolicy): Result<List<BmxFob>> {
        return try {
            AppLogger.instance.info("InstallerDataSource", "getFobsByTenantId tenantId=$tenantId fetchPolicy=${fetchPolicy.name}")
            val allFobs = mutableListOf<BmxFob>()
            var afterCursor: String? = null

            // Same cursor walk as the smart-lock fetch, but over the tenant's vendorRfidTags
            // connection and with no brand filter.
            do {
                val response = client.query(
                    GetTenantsFobsQuery(
                        tenantId = tenantId,
                        after = Optional.presentIfNotNull(afterCursor)
                    )
                ).fetchPolicy(FetchPolicy.NetworkOnly).execute()

                if (response.hasErrors()) {
                    val errorMsg = response.errors?.firstOrNull()?.message ?: "Unknown GraphQL error"
                    AppLogger.instance.error("InstallerDataSource", "Error fetching fobs for tenant $tenantId: $errorMsg")
                    // As with smart locks, an error on a later page discards the fobs already
                    // collected.
                    return Result.failure(Exception(errorMsg))
                }

                val vendorRfidTagsConnection = response.data?.node?.onTenant?.vendorRfidTags
                val pageInfo = vendorRfidTagsConnection?.pageInfo?.pageInfoFragment
                // Tags lacking the fob fragment are dropped here before conversion with toBmxFob.
                val fobs = vendorRfidTagsConnection?.nodes?.mapNotNull { node ->
                    node?.fobFragment?.let { fragment ->
                        fragment.toBmxFob()
                    }
                } ?: emptyList()

                allFobs.addAll(fobs)

                afterCursor = pageInfo?.endCursor
            } while (pageInfo?.hasNextPage == true)

            AppLogger.instance.info("InstallerDataSource", "Fetched ${allFobs.size} fobs for tenant $tenantId")
            Result.success(allFobs)
        } catch (e: Exception) {
            AppLogger.instance.error("InstallerDataSource", "Error in getFobsByTenantId: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Fetches tenants for a building (with pagination).
     */
    suspend fun getTenantsByBuildingId(
        buildingId: String,
        fetchPolicy: FetchPolicy
    ): Result<List<BmxTenant>> {
        return try {
            AppLogger.instance.info("InstallerDataSource", "getTenantsByBuildingId buildingId=$buildingId fetchPolicy=${fetchPolicy.name}")
            val allTenants = mutableListOf<BmxTenant>()
            var afterCursor: String? = null

            // Same loop, rooted at a Building node instead of a Tenant. A building id that
            // resolves to a node other than a Building gives a successful empty list, not a
            // failure.
            do {
                val response = client.query(
                    GetBuildingsTenantsQuery(
                        buildingId = buildingId,
                        after = Optional.presentIfNotNull(afterCursor)
                    )
                ).fetchPolicy(FetchPolicy.NetworkOnly).execute()

                if (response.hasErrors()) {
                    val errorMsg = response.errors?.firstOrNull()?.message ?: "Unknown GraphQL error"
                    AppLogger.instance.error("InstallerDataSource", "Error fetching tenants for building $buildingId: $errorMsg")
                    return Result.failure(Exception(errorMsg))
                }

                val tenantsConnection = response.data?.node?.onBuilding?.tenants
                val pageInfo = tenantsConnection?.pageInfo?.pageInfoFragment
                // Each tenantFragment is converted with toTenantFromNode; null nodes and nodes
                // without the fragment are skipped.
                val tenants = tenantsConnection?.nodes?.mapNotNull { node ->
                    node?.tenantFragment?.let { fragment ->
                        fragment.toTenantFromNode()
                    }
                } ?: emptyList()

                allTenants.addAll(tenants)

                afterCursor = pageInfo?.endCursor
            } while (pageInfo?.hasNextPage == true)

            AppLogger.instance.info("InstallerDataSource", "Fetched ${allTenants.size} tenants for building $buildingId")
            Result.success(allTenants)
        } catch (e: Exception) {
            AppLogger.instance.error("InstallerDataSource", "Error in getTenantsByBuildingId: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Fetches Lorneno access codes for a tenant (installer mode operation).
     */
    suspend fun fetchLornenoAccessCodes(tenantId: String): Result<LornenoAccessCode> {
        return try {
            AppLogger.instance.info("InstallerDataSource", "fetchLornenoAccessCodes tenantId=$tenantId")
            // A fresh random clientMutationId is generated for each call, so two calls for the
            // same tenant still carry distinct ids.
            val response = client.mutation(
                FetchLornenoAccessCodesMutation(
                    tenantId = tenantId,
                    clientMutationId = Optional.present(UUID.randomUUID().toString())
                )
            ).fetchPolicy(FetchPolicy.NetworkOnly).execute()

            if (response.hasErrors()) {
                val errorMsg = response.errors?.firstOrNull()?.message ?: "Unknown GraphQL error"
                AppLogger.instance.error("InstallerDataSource", "Error fetching Lorneno access codes: $errorMsg")
                return Result.failure(Exception(errorMsg))
            }

            // Errors were ruled out above, yet data may still lack the payload. That case is
            // reported as its own failure below rather than as a null success.
            val accessCodes = response.data?.fetchLornenoAccessCodes?.accessCodes
                ?.lornenoAccessCodeFragment
            if (accessCodes == null) {
                AppLogger.instance.error("InstallerDataSource", "Error: accessCodes is null in response")
                return Result.failure(Exception("Access codes not found in response"))
            }

            val lornenoAccessCodes = accessCodes.toLornenoAccessCode()
            AppLogger.instance.info("InstallerDataSource", "Successfully fetched Lorneno access codes for tenant $tenantId")
            Result.success(lornenoAccessCodes)
        } catch (e: Exception) {
            AppLogger.instance.error("InstallerDataSource", "Error in fetchLornenoAccessCodes: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Blocks a vendor RFID tag.
     */
    suspend fun blockVendorRfidTag(
        vendorRfidTagId: String,
        tenantId: String
    ): Result<Unit> {
        return try {
            AppLogger.instance.info("InstallerDataSource", "blockVendorRfidTag vendorRfidTagId=$vendorRfidTagId tenantId=$tenantId")
            // Success here means only that the response carried no GraphQL errors; the mutation's
            // returned data is never read.
            val response = client.mutation(
                BlockVendorRfidTagMutation(
                    vendorRfidTagId = vendorRfidTagId,
                    tenantId = tenantId,
                    clientMutationId = Optional.present(UUID.randomUUID().toString())
                )
            ).fetchPolicy(FetchPolicy.NetworkOnly).execute()

            if (response.hasErrors()) {
                val errorMsg = response.errors?.firstOrNull()?.message ?: "Unknown GraphQL error"
                AppLogger.instance.error("InstallerDataSource", "Error blocking vendor RFID tag: $errorMsg")
                return Result.failure(Exception(errorMsg))
            }

            AppLogger.instance.info("InstallerDataSource", "Successfully blocked vendor RFID tag")
            Result.success(Unit)
        } catch (e: Exception) {
            AppLogger.instance.error("InstallerDataSource", "Error in blockVendorRfidTag: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Reassigns a vendor RFID tag.
     */
    suspend fun reassignVendorRfidTag(
        tenantId: String,
        identifier: String,
        brand: String
    ): Result<Unit> {
        return try {
            AppLogger.instance.info("InstallerDataSource", "reassignVendorRfidTag tenantId=$tenantId identifier=$identifier brand=$brand")
            // Identifies the tag by identifier and brand rather than by tag id. As with blocking,
            // success rests only on an error-free response.
            val response = client.mutation(
                ReassignVendorRfidTagMutation(
                    tenantId = tenantId,
                    identifier = identifier,
                    brand = brand,
                    clientMutationId = Optional.present(UUID.randomUUID().toString())
                )
            ).fetchPolicy(FetchPolicy.NetworkOnly).execute()

            if (response.hasErrors()) {
                val errorMsg = response.errors?.firstOrNull()?.message ?: "Unknown GraphQL error"
                AppLogger.instance.error("InstallerDataSource", "Error reassigning vendor RFID tag: $errorMsg")
                return Result.failure(Exception(errorMsg))
            }

            AppLogger.instance.info("InstallerDataSource", "Successfully reassigned vendor RFID tag")
            Result.success(Unit)
        } catch (e: Exception) {
            // Any exception thrown in the try block, including a network failure during execute,
            // ends here as a failure carrying that exception.
            AppLogger.instance.error("InstallerDataSource", "Error in reassignVendorRfidTag: ${e.message}", e)
            Result.failure(e)
        }
    }
}
