/*
 * Fetches a tenant's smart locks and access code concurrently, then stores both results on the
 * program view model. It also passes the lock list and a default selection to the navigation view
 * model. Each fetch yields a Result, so a failure in one is logged and clears only that one's
 * data.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.isValid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import logging3.AppLogger

/**
 * Loads the smart lock list and the Lorneno access code for a tenant in parallel.
 */
internal suspend fun CoroutineScope.loadTenantProgramData(
    viewModel: LornenoFobProgramViewModel,
    tenantName: String
) {
        val locksDeferred = async { viewModel.loadTenantRalvaTia(tenantName) }
        val accessDeferred = async { viewModel.loadTenantAccessCode(tenantName) }

        // Both fetches are awaited before either result is applied. Awaiting locks first does not
        // delay the code fetch, which has already started.
        val locksResult = locksDeferred.await()
        val codeResult = accessDeferred.await()

        // On success, the locks are stored, converted into selectable entries, and every extracted
        // smart lock ID is preselected unless there are more than 22. For example, 10 IDs are all
        // preselected, while 25 give an empty selection. On failure, the stored list and the
        // available locks are emptied, but no selection is sent.
        locksResult.fold(
            onSuccess = { locks ->
                viewModel.ralvaTia = locks
                AppLogger.coreLogger.logInfo(
                    "LornenoFobProgramViewModel",
                    "Loaded ${locks.size} Lorneno smart locks for tenant $tenantName"
                )
                viewModel.navigationViewModel.handleEvent(
                    FobAction.SetAvailableLocks(viewModel.convertRalvaTia(locks))
                )
                // At most 22 locks can be selected; with more, start with none selected.
                val defaultSelectedIds = viewModel.extractSmartLockIdsFor(locks).toSet()
                viewModel.navigationViewModel.handleEvent(
                    FobAction.SetLocksToProgram(if (defaultSelectedIds.size > 22) emptySet() else defaultSelectedIds)
                )
            },
            onFailure = { error ->
                AppLogger.coreLogger.logErrorMessage(
                    "LornenoFobProgramViewModel",
                    "Error loading smart locks: ${error.message}",
                    error
                )
                viewModel.ralvaTia = emptyList()
                viewModel.navigationViewModel.handleEvent(FobAction.SetAvailableLocks(emptyList()))
            }
        )

        // A failed code fetch leaves accessCode null. The logged isPm value is simply
        // accessCode.isValid().
        codeResult.fold(
            onSuccess = { accessCode ->
                viewModel.accessCode = accessCode
                AppLogger.coreLogger.logInfo(
                    "LornenoFobProgramViewModel",
                    "Loaded Lorneno access codes for tenant $tenantName, isPm=${accessCode.isValid()}"
                )
            },
            onFailure = { error ->
                AppLogger.coreLogger.logErrorMessage(
                    "LornenoFobProgramViewModel",
                    "Error loading Lorneno access codes: ${error.message}",
                    error
                )
                viewModel.accessCode = null
            }
        )
}
