/*
 * Asks the device kit to sync access codes for all locks and returns the outcome as a
 * Result<Unit>. An empty configured user id fails fast with USER_ID_NOT_AVAILABLE and never calls
 * the kit. Any kit failure is logged and then replaced by the mapped unite exception.
 */
package com.assaabloy.partner_sdk.internal.implementation

import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.partner_sdk.external.error.UniteException
import com.assaabloy.partner_sdk.internal.network.module.CloudModule
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import logging.Logger2
import app.error2.ErrorMapper.toDKError as mapToUniteException
import app.flow.ops.FlowSource

internal class SyncAccessCodeForAllLocksImpl(
    private val uniteSmartDeviceKit: UniteSmartDeviceKit,
) : FlowSource, CloudModule {
    override suspend fun execute(): Result<Unit> {
        // Check if userId is available
        if (uniteSmartDeviceKit.configuration.userId.isEmpty()) {
            Logger2.forest.debug("Sync access code for all locks failed - reason: userId is null or empty")
            return Result.failure(UniteException(UniteError.USER_ID_NOT_AVAILABLE))
        }

        return runCatching {
            Logger2.forest.info("Start to sync access code for all locks")
            // getOrThrow turns the kit's failed Result into an exception, which runCatching
            // captures so the logging and mapping below see it.
            uniteSmartDeviceKit.syncAccessCodeForAllLock().getOrThrow()
            Unit
        }.onSuccess {
            Logger2.forest.verbose("Sync access code for all locks succeeded")
        }.onFailure { exception ->
            Logger2.forest.debug("Sync access code for all locks failed: $exception")
        }.recoverCatching { exception ->
            throw mapToUniteException(exception)
        }
    }
}
