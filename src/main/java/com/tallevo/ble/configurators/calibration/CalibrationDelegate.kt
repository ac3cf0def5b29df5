package com.tallevo.ble.configurators.calibration

import com.tallevo.model.supporting.position.MechanismPosition

/**
 * Receives what a [Calibrator] asks of the user and what it reports: the position to put the lock
 * and door in, a recorded position, an error, and the end of the calibration.
 */
interface CalibrationDelegate {
    fun didRequest(position: MechanismPosition)

    fun didRecord(position: MechanismPosition)

    fun didEncounter(error: Throwable)

    fun didFinish(success: Boolean)
}
