/*
 * Records the locked position of the deadbolt. It resets the magnetometer and, when door sensing
 * is enabled, calibrates it for locked with the door closed. It stores the current angle telemetry
 * as the manager's lock angle. It then returns ManualUnlock with the closed-unlocked assets.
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

internal suspend fun CalibrationInitStep4(
    lockConnection: LockConnection,
    manager: CalibrationManager,
    step: CalibrationManager.CalibrationStep
): CalibrationManager.CalibrationStepResult {
    // A failed reset throws, so no calibration or angle read follows it.
    lockConnection.send(Command.ResetMagnetometer).getOrThrow()

    // Without door sensing the magnetometer is only reset, not calibrated, but the angle is still
    // read.
    if (manager.doorSenseEnabled) {
        lockConnection.send(Command.CalibrateMagnetometer(LockPosition.Locked, DoorPosition.Closed, true)).getOrThrow()
    }

    (lockConnection.send(Command.GetTelemetry("CURRENT_ANGLE")).getOrElse() as JsonObject)
        .extractIntValue().let { lockAngle ->
            manager.calibrationLockAngle = lockAngle
        }

    // This method prompts the deadbolt to be unlocked

    return CalibrationManager.CalibrationStepResult(
        previousStep = step,
        nextStep = CalibrationManager.CalibrationStep.ManualUnlock,
        nextStepAssetUrl = manager.calibrationAssets?.calibrationClosedUnlocked?.image,
        nextStepInstructionText = manager.calibrationAssets?.calibrationClosedUnlocked?.instructionText
    )
}
