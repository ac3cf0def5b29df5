/*
 * Turns a flow of tenant lists into a flow of successful Results, collecting the source through
 * FetchAllTenantsCollector on every collect.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxTenant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FetchAllTenantsFlow(
    private val source: Flow<List<BmxTenant>>,
) : Flow<Result<List<BmxTenant>>> {
    override suspend fun collect(collector: FlowCollector<Result<List<BmxTenant>>>) =
        source.collect(FetchAllTenantsCollector(collector))
}
