package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.DoorPosition
import com.tallevo.model.supporting.position.DoorSensePosition
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.model.supporting.position.MechanismPosition
import com.tallevo.network.AuResult

/**
 * This is a semi-automated magnetometer calibration. The user is asked for a series of door and
 * lock positions, then an automatic pass records a locked and an unlocked position before the
 * calibration is committed.
 */
class MagnetometerCalibrator(
  /** lock that is being calibrated. */
  val lock: Lock,
  /** Bluetooth connection to the lock whose magnetometer is being calibrated. */
  val connection: LockConnection,
  /**
   * Delegate that handles calibration recordings and receives calibration alerts for things like a
   * failed recording and saved recordings.
   */
  override val calibrator: CalibrationDelegate
) : Calibrator() {

  private var autoCalibrating = false
  override var requestedPosition: MechanismPosition? = null

  /** Positions to request from the user, in order. */
  var steps: ArrayList<DoorSensePosition>

  init {
    steps =
      arrayListOf(
        DoorSensePosition(DoorPosition.Closed, LockPosition.Locked),
        DoorSensePosition(DoorPosition.Closed, LockPosition.Unlocked),
        DoorSensePosition(DoorPosition.WideOpen, LockPosition.Unlocked),
        DoorSensePosition(DoorPosition.Ajar, LockPosition.Unlocked),
        DoorSensePosition(DoorPosition.Closed, LockPosition.Unlocked)
      )
  }

  /**
   * These are used only after every entry in steps is used up, and the commit follows them.
   */
  private var autoSteps =
    arrayListOf(
      DoorSensePosition(DoorPosition.Closed, LockPosition.Locked),
      DoorSensePosition(DoorPosition.Closed, LockPosition.Unlocked)
    )

  private suspend fun autoCalibrate() {
    // From here on, record sends false instead of true as the last CalibrateMagnetometer argument.
    autoCalibrating = true

    // Check if there are any autoSteps left
    if (autoSteps.count() > 0) {
      // Grab the next position
      this.requestedPosition = autoSteps.removeAt(0)
      requestedPosition?.let { calibrator.didRequest(it) }
    } else {
      commitCalibration()
    }
  }

  private suspend fun commitCalibration() {
    // On failure requestedPosition keeps the last automatic step, so recording it again retries
    // the commit.
    when (val result = connection.send(Command.CommitMagnetometerCalibration)) {
      is AuResult.Failure ->
        {
          calibrator.didEncounter(result.error)
        }
      else ->
        {
          // Clearing it makes any later recordRequestedPosition report NoRequestedPosition.
          requestedPosition = null
        }
    }
  }

  private suspend fun record(position: DoorSensePosition) {
    System.out.print("Recording values for $position")

    // Send over the calibration command to the lock
    when (
      val result =
        connection.send(
          Command.CalibrateMagnetometer(position.lockPosition, position.doorPosition, !autoCalibrating)
        )
    ) {
      is AuResult.Failure ->
        {
          // requestedPosition is unchanged on failure, so the same position can be recorded again.
          calibrator.didEncounter(result.error)
        }
      else ->
        {
          calibrator.didRecord(position)
          requestNextPosition()
        }
    }
  }

  /** Records measurements for requested position. Reports an error if no position is set. */
  override suspend fun recordRequestedPosition() {
    // Only DoorSensePosition values are recorded, and any other MechanismPosition subtype fails
    // the cast with ClassCastException.
    if (requestedPosition == null) {
      calibrator.didEncounter(CalibratorError.NoRequestedPosition)
    } else {
      (requestedPosition as DoorSensePosition?)?.let { record(it) }
    }
  }

  override suspend fun requestNextPosition() {
    steps.run {
      if (count() > 0) {
        // Positions are taken from the front, so the five manual steps run in the listed order.
        requestedPosition = removeAt(0)
        requestedPosition?.let { calibrator.didRequest(it) }
      } else {
        autoCalibrate()
      }
    }
  }

  /**
   * If the reset fails, no position is requested and the error is reported to the delegate.
   */
  override suspend fun start() {
    // Reset the magnetometer data
    when (val result = connection.send(Command.ResetMagnetometer)) {
      is AuResult.Success -> requestNextPosition()
      is AuResult.Failure -> calibrator.didEncounter(result.error)
      else -> {}
    }
  }
}
