package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.DeviceBrand

/**
 * Requests only this tenant's locks of the Lorneno brand.
 */
private suspend fun LornenoFobProgramViewModel.fetchRalvaTiaResult(tenantId: String): Result<List<BmxSmartLock>> =
    installerRepository.getRalvaTiaByTenantId(tenantId, DeviceBrand.LORNENO.value)
