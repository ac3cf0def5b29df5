/*
 * Records the unlocked, ajar magnetometer reading and returns a result carrying DoorClosed with
 * the closed-door image and text. It comes after the wide-open reading that
 * CalibrationManagerInit6 sends.
 */
package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.supporting.position.DoorPosition
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.getOrThrow

internal class CalibrationManagerInit7(private val connection: LockConnection, private val manager: CalibrationManager) {
    suspend operator fun invoke(step: CalibrationManager.CalibrationStep): CalibrationManager.CalibrationStepResult {
        connection.send(Command.CalibrateMagnetometer(LockPosition.Unlocked, DoorPosition.Ajar, true)).getOrThrow()
        // The ?. chain leaves image and text null when calibrationAssets or its closed entry is
        // missing.
        return CalibrationManager.CalibrationStepResult(step, CalibrationManager.CalibrationStep.DoorClosed, manager.calibrationAssets?.calibrationClosed?.image, manager.calibrationAssets?.calibrationClosed?.instructionText)
    }
}
