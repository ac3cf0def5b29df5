/*
 * Fetches a tenant's Lorneno access code and passes the repository's Result through as it is.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.LornenoAccessCode

private suspend fun LornenoFobProgramViewModel.fetchAccessCodeResult(tenantId: String): Result<LornenoAccessCode> =
    installerRepository.fetchLornenoAccessCodes(tenantId)
