/*
 * Records the unlocked position and finishes the calibration calculation. When door sensing is
 * enabled, it first calibrates the magnetometer for unlocked with the door closed. It then stores
 * the current angle as the unlock angle, so that value is set before calculateCalibrationResult
 * runs, and a failed calculation throws. With door sensing the flow goes on to the wide-open door
 * step. Otherwise it restores the saved auto-lock duration and reports calibration complete.
 */
package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.supporting.position.DoorPosition
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.getOrElse
import com.tallevo.network.getOrThrow
import com.tallevo.util.extractIntValue
import com.google.gson.JsonObject

internal suspend fun CalibrationInitStep5(
    manager: CalibrationManager,
    lockConnection: LockConnection,
    step: CalibrationManager.CalibrationStep
): CalibrationManager.CalibrationStepResult {
    if (manager.doorSenseEnabled) {
        lockConnection.send(Command.CalibrateMagnetometer(LockPosition.Unlocked, DoorPosition.Closed, true)).getOrThrow()
    }

    (lockConnection.send(Command.GetTelemetry("CURRENT_ANGLE")).getOrElse() as JsonObject)
        .extractIntValue().let { unlockAngle ->
            manager.calibrationUnlockAngle = unlockAngle
        }

    manager.calculateCalibrationResult(lockConnection).getOrThrow()

    // This branch returns before the restore below, so the auto-lock duration stays at the 0 set
    // in calibrationInitStep2 when door sensing is enabled.
    if (manager.doorSenseEnabled) {
        return CalibrationManager.CalibrationStepResult(
            previousStep = step,
            nextStep = CalibrationManager.CalibrationStep.DoorWideOpen,
            nextStepAssetUrl = manager.calibrationAssets?.calibrationWideOpenUnlocked?.image,
            nextStepInstructionText = manager.calibrationAssets?.calibrationWideOpenUnlocked?.instructionText
        )
    }

    // Restore the auto-lock duration read before calibration
    lockConnection.send(Command.SetAutoLockDuration(manager.autoLockDuration)).getOrThrow()

    return CalibrationManager.CalibrationStepResult(
        previousStep = step,
        nextStep = CalibrationManager.CalibrationStep.CalibrationCompleted,
        nextStepAssetUrl = manager.calibrationAssets?.calibrationComplete?.image,
        nextStepInstructionText = manager.calibrationAssets?.calibrationComplete?.instructionText
    )
}
