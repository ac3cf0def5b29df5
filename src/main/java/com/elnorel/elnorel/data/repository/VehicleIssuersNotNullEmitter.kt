/*
 * Turns each LicensePlateIssuersQuery response into issuers converted by
 * repository::toLicensePlateIssuer and forwards the list.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.api.ApolloResponse
import kotlinx.coroutines.flow.FlowCollector
import app.graphql.operations3.LicensePlateIssuersQuery

class VehicleIssuersNotNullEmitter(
    private val emitter: FlowCollector<Any?>,
    private val repository: VehicleRepository
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Null data or null licensePlateIssuers gives an empty list, so each response emits
        // exactly one list.
        val licensePlateIssuers = (value as ApolloResponse<LicensePlateIssuersQuery.Data>).data
            ?.licensePlateIssuers
            ?.map(repository::toLicensePlateIssuer)
            ?: listOf()
        emitter.emit(licensePlateIssuers)
    }
}
