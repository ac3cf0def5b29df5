/*
 * Records the magnetometer reading for the unlocked, wide-open position over the lock connection.
 * It then builds a step result that carries DoorAjar with the ajar-unlocked image and instruction
 * text.
 */
package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.supporting.position.DoorPosition
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.getOrThrow

internal class CalibrationManagerInit6(private val connection: LockConnection, private val manager: CalibrationManager) {
    suspend operator fun invoke(step: CalibrationManager.CalibrationStep): CalibrationManager.CalibrationStepResult {
        // A failed send stops the step here through getOrThrow, so no result is built.
        connection.send(Command.CalibrateMagnetometer(LockPosition.Unlocked, DoorPosition.WideOpen, true)).getOrThrow()
        return CalibrationManager.CalibrationStepResult(step, CalibrationManager.CalibrationStep.DoorAjar, manager.calibrationAssets?.calibrationAjarUnlocked?.image, manager.calibrationAssets?.calibrationAjarUnlocked?.instructionText)
    }
}
