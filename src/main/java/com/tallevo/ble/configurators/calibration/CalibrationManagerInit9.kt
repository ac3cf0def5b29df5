/*
 * Runs the final calibration pass: lock, locked reading, unlock, unlocked reading, commit, then
 * the manager's auto-lock duration. All of these sends must succeed before the result carrying
 * CalibrationCompleted and the completion assets is returned.
 */
package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.supporting.position.DoorPosition
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.andThen
import com.tallevo.network.getOrThrow

internal class CalibrationManagerInit9(private val connection: LockConnection, private val manager: CalibrationManager) {
    suspend operator fun invoke(step: CalibrationManager.CalibrationStep): CalibrationManager.CalibrationStepResult {
        // Each command is sent only if the previous one succeeded; the first failure is rethrown below
        val result = connection.send(Command.Lock).andThen {
            // Unlike the door-position handlers, these readings pass false as the third argument.
            connection.send(Command.CalibrateMagnetometer(LockPosition.Locked, DoorPosition.Closed, false))
        }.andThen {
            connection.send(Command.Unlock)
        }.andThen {
            connection.send(Command.CalibrateMagnetometer(LockPosition.Unlocked, DoorPosition.Closed, false))
        }.andThen {
            // The commit is sent only after both the locked and the unlocked readings have been
            // recorded.
            connection.send(Command.CommitMagnetometerCalibration)
        }.andThen {
            // Sent last, so the auto-lock duration changes only once the calibration has been
            // committed.
            connection.send(Command.SetAutoLockDuration(manager.autoLockDuration))
        }
        result.getOrThrow()
        return CalibrationManager.CalibrationStepResult(step, CalibrationManager.CalibrationStep.CalibrationCompleted, manager.calibrationAssets?.calibrationComplete?.image, manager.calibrationAssets?.calibrationComplete?.instructionText)
    }
}
