/*
 * Prepares the lock for calibration and then chooses the next calibration step. It sets the
 * calibration BLE timeout to 120, clears orientation, saves the current auto-lock duration in the
 * manager and sets auto-lock to 0. Each command runs only after the previous one succeeded, and
 * the first failure is thrown. The lock's door capabilities then decide between prompting for door
 * sensing and going straight to manual locking.
 */
package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.configurators.ConfiguratorV1
import com.tallevo.ble.configurators.Parameter
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.util.extractIntValue
import com.google.gson.JsonObject

internal suspend fun ConfiguratorV1.calibrationInitStep2(
    lockCapabilitiesResponse: LockCapabilitiesResponse,
    manager: CalibrationManager,
    lockConnection: LockConnection,
    step: CalibrationManager.CalibrationStep
): CalibrationManager.CalibrationStepResult {
    // Each command only runs if the previous one succeeded; the first failure is thrown below
    var result: AuResult<*> = write(Parameter.CalibrationBLETimeout(120L))
    if (result is AuResult.Success) {
        result = write(Parameter.ClearOrientation())
    }
    if (result is AuResult.Success) {
        // Unlike the other commands, a failure here throws at once rather than passing through
        // result; a reply that is not a JsonObject fails the cast.
        val autoLockDuration = lockConnection.send(Command.GetAutoLockDuration).getOrThrow() as JsonObject
        manager.autoLockDuration = autoLockDuration.extractIntValue()
        result = AuResult.Success(Unit)
    }
    if (result is AuResult.Success) {
        result = lockConnection.send(Command.SetAutoLockDuration(0))
    }
    result.getOrThrow()

    // For example, a null uxCapabilities with doorSense null gives true, while
    // hasDoorPositionSensor true gives false whatever doorSense holds.
    val promptDoorSense = lockCapabilitiesResponse.uxCapabilities?.hasDoorPositionSensor != true &&
        lockCapabilitiesResponse.doorSense != false
    if (promptDoorSense) {
        return CalibrationManager.CalibrationStepResult(
            previousStep = step,
            nextStep = CalibrationManager.CalibrationStep.PromptDoorSense,
            nextStepAssetUrl = manager.calibrationAssets?.calibrationDoorsenseStart?.image,
            nextStepInstructionText = manager.calibrationAssets?.calibrationDoorsenseStart?.instructionText
        )
    } else {
        return CalibrationManager.CalibrationStepResult(
            previousStep = step,
            nextStep = CalibrationManager.CalibrationStep.ManualLock,
            nextStepAssetUrl = manager.calibrationAssets?.calibrationClosedLocked?.image,
            nextStepInstructionText = manager.calibrationAssets?.calibrationClosedLocked?.instructionText
        )
    }
}
