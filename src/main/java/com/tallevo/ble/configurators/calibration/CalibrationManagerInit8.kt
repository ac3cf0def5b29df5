/*
 * Records the unlocked, closed-door magnetometer reading, the last of the three door positions,
 * and returns a result carrying AutoCalibration.
 */
package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.supporting.position.DoorPosition
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.getOrThrow

internal class CalibrationManagerInit8(private val connection: LockConnection, private val manager: CalibrationManager) {
    suspend operator fun invoke(step: CalibrationManager.CalibrationStep): CalibrationManager.CalibrationStepResult {
        connection.send(Command.CalibrateMagnetometer(LockPosition.Unlocked, DoorPosition.Closed, true)).getOrThrow()
        // Reuses the closed-door image but puts a fixed prompt in place of the asset text, so the
        // text is never null even when the image is.
        return CalibrationManager.CalibrationStepResult(step, CalibrationManager.CalibrationStep.AutoCalibration, manager.calibrationAssets?.calibrationClosed?.image, "We are going to Test your Calibration, Kindly click continue")
    }
}
