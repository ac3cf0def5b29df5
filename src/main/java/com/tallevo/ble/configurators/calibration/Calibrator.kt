package com.tallevo.ble.configurators.calibration

import com.tallevo.model.supporting.position.MechanismPosition

/**
 * A calibration that asks the user for positions one at a time and records each as the lock
 * measures it, reporting to its [calibrator] delegate.
 */
abstract class Calibrator {
    abstract val calibrator: CalibrationDelegate

    /** The position the user was last asked for; null before start and after the end. */
    abstract var requestedPosition: MechanismPosition?

    abstract suspend fun start()

    abstract suspend fun requestNextPosition()

    abstract suspend fun recordRequestedPosition()
}
