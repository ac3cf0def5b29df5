package com.tallevo.ble.configurators.calibration

/**
 * Each case is a stateless singleton, and extending Error makes them throwables that are passed to
 * didEncounter.
 */
sealed class CalibratorError : Error() {
  /** Could not read position */
  object CouldNotReadPosition : CalibratorError()

  /** Failed to disable auto lock. */
  object FailedToDisableAutoLock : CalibratorError()

  /** Failed to start calibrator. */
  object FailedToStart : CalibratorError()

  /** Invalid positions set */
  object InvalidPositions : CalibratorError()

  /** Attempted to record a position but none was set */
  object NoRequestedPosition : CalibratorError()
}
