/*
 * Builds the calibration step handlers. Each factory captures the lock connection and the
 * calibration manager; the prepare step also captures the configurator and the capability
 * response. Each returns a suspending action that takes the step and returns what that step's
 * implementation returns, and nothing runs until the action is invoked.
 */
package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.configurators.ConfiguratorV1
import com.tallevo.ble.connection.LockConnection
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse

/**
 * The handlers that CalibrationManager.init registers, one a step, each running that step's work.
 */
internal typealias CalibrationStepAction =
    suspend (CalibrationManager.CalibrationStep) -> CalibrationManager.CalibrationStepResult

/**
 * The only step routed through the configurator, which also receives the capability response, with
 * the step passed last.
 */
internal fun initPrepareCalibrationStep(
    configuratorV1: ConfiguratorV1,
    capabilityResponse: LockCapabilitiesResponse,
    calibrationManager: CalibrationManager,
    connection: LockConnection
): CalibrationStepAction = { step ->
    configuratorV1.calibrationInitStep2(capabilityResponse, calibrationManager, connection, step)
}

internal fun initPromptDoorSenseStep(calibrationManager: CalibrationManager): CalibrationStepAction =
    { step -> CalibrationInitStep3(calibrationManager, step) }

internal fun initManualLockStep(connection: LockConnection, calibrationManager: CalibrationManager): CalibrationStepAction =
    { step -> CalibrationInitStep4(connection, calibrationManager, step) }

/**
 * Unlike its neighbours, this factory takes the manager before the connection, and it passes them
 * to its step in that order.
 */
internal fun initManualUnlockStep(calibrationManager: CalibrationManager, connection: LockConnection): CalibrationStepAction =
    { step -> CalibrationInitStep5(calibrationManager, connection, step) }

/**
 * From here on, each call of the action builds a new handler from the connection and the manager
 * and then invokes it with the step, so anything that handler holds lasts for that one call only.
 */
internal fun initDoorWideOpenStep(connection: LockConnection, calibrationManager: CalibrationManager): CalibrationStepAction =
    { step -> CalibrationManagerInit6(connection, calibrationManager)(step) }

internal fun initDoorAjarStep(connection: LockConnection, calibrationManager: CalibrationManager): CalibrationStepAction =
    { step -> CalibrationManagerInit7(connection, calibrationManager)(step) }

internal fun initDoorClosedStep(connection: LockConnection, calibrationManager: CalibrationManager): CalibrationStepAction =
    { step -> CalibrationManagerInit8(connection, calibrationManager)(step) }

internal fun initAutoCalibrationStep(connection: LockConnection, calibrationManager: CalibrationManager): CalibrationStepAction =
    { step -> CalibrationManagerInit9(connection, calibrationManager)(step) }
