/*
 * Runs an accelerometer calibration of a lock over its connection. Start reads and keeps the
 * current auto lock time, writes zero to it, and then asks the delegate for the first position.
 * Each recordRequestedPosition call reads the CURRENT_ANGLE telemetry, stores it under the
 * requested position and advances one step. After Locked and Unlocked are recorded, the next
 * advance finishes: it derives a direction from the signs of the two angles, writes the stall and
 * target angles and the orientation, and then writes the saved auto lock value back. Failures are
 * reported through the delegate's didEncounter.
 */
package com.tallevo.ble.configurators.calibration

import com.tallevo.ble.configurators.ConfiguratorV1
import com.tallevo.ble.configurators.Parameter
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.model.supporting.position.MechanismPosition
import com.tallevo.network.AuResult

internal class AccelerometerCalibrator(
    val lock: Lock,
    private val lockConnection: LockConnection,
    override val calibrator: CalibrationDelegate
) : Calibrator() {
    override var requestedPosition: MechanismPosition? = null
    /**
     * Keyed by position, so recording the same position twice keeps only the later angle.
     */
    private var positionAngleMap = HashMap<MechanismPosition, Int>()

    /**
     * Steps are removed as they are requested, so once the list is empty a second start goes
     * straight to finish.
     */
    val steps = arrayListOf(LockPosition.Locked, LockPosition.Unlocked)

    private val configurator = ConfiguratorV1.create(lock, lockConnection)
    /**
     * Stays null when the read fails. In that case start requests no position and restoreAutoLock
     * writes nothing.
     */
    private var autoLockParameter: Parameter.AutoLockTime? = null
    private var orientationParameter = Parameter.Orientation()

    override suspend fun start() {
        // disable Auto lock for the duration of the operation
        disableAutoLock()

        // if autolock was successfully disabled request the next setup step (i.e. locked)
        autoLockParameter?.let {
            // Only a failed read stops the flow here. A failed write of zero is reported, but
            // calibration still goes on.
            requestNextPosition()
        }
    }

    override suspend fun requestNextPosition() {
        if (steps.size > 0) {
            // Steps are consumed from the front, so each call advances once; when the list is
            // empty the call finishes the calibration.
            val nextStep = steps.removeAt(0)
            requestedPosition = nextStep
            requestedPosition?.let {
                calibrator.didRequest(it)
            }
        } else {
            finish()
        }
    }

    override suspend fun recordRequestedPosition() {
        requestedPosition?.let {
            val command = Command.GetTelemetry("CURRENT_ANGLE")
            val result = lockConnection.send(command)
            when (result) {
                is AuResult.Success -> {
                    val angle = result.value
                    // A value that is not an Int reports nothing and does not advance, so the same
                    // position stays requested.
                    if (angle is Int) {
                        print("Angle $requestedPosition: $angle")
                        requestedPosition?.let {
                            positionAngleMap[it] = angle
                            requestNextPosition()
                        }
                    }
                }
                is AuResult.Failure -> {
                    calibrator.didEncounter(result.error)
                }
            }
        } ?: run {
            calibrator.didEncounter(CalibratorError.NoRequestedPosition)
        }
    }

    private suspend fun finish() {
        // Positions and orientation are written only when both recorded angles pass the
        // orientation check; auto lock is restored either way.
        if (calculateOrientation()) {
            writePositions()
            writeOrientation()
            restoreAutoLock()
            calibrator.didFinish(true)
        } else {
            // didFinish is not called on this path; calculateOrientation has already reported
            // InvalidPositions.
            restoreAutoLock()
        }
    }

    private suspend fun disableAutoLock() {
        // Read the current AutoLock setting
        val autoLockParam = Parameter.AutoLockTime()
        when (val result = configurator.read(autoLockParam)) {
            is AuResult.Success -> {
                autoLockParameter =
                    result.value as Parameter.AutoLockTime
            }
            is AuResult.Failure -> {
                calibrator.didEncounter(result.error)
            }
            else -> {}
        }

        autoLockParameter?.let {
            // Turn off AutoLock
            val autlockParam = Parameter.AutoLockTime().apply { value = 0 }
            when (val result = configurator.write(autlockParam)) {
                is AuResult.Success -> {
                    print("Disabled AutoLock")
                }
                is AuResult.Failure -> {
                    calibrator.didEncounter(result.error)
                }
            }
        }
    }

    private suspend fun restoreAutoLock() {
        autoLockParameter?.let {
            // Restore AutoLock
            when (val result = configurator.write(it)) {
                is AuResult.Success -> {
                    print("Restored Auto lock")
                }
                is AuResult.Failure -> {
                    calibrator.didEncounter(result.error)
                }
            }
        }
    }

    private fun calculateOrientation(): Boolean {
        val locked = positionAngleMap[LockPosition.Locked]
        val unlocked = positionAngleMap[LockPosition.Unlocked]

        if (locked != null && unlocked != null) {
            // The angles must have opposite, non-zero signs. For example, locked -40 and unlocked
            // 35 gives 1, while locked 40 and unlocked -35 gives 2. Two angles of the same sign,
            // or any zero, is rejected.
            if (locked < 0 && unlocked > 0) {
                // cw
                orientationParameter.value = 1
            } else if (locked > 0 && unlocked < 0) {
                // ccw
                orientationParameter.value = 2
            } else {
                calibrator.didEncounter(CalibratorError.InvalidPositions)
                return false
            }
            return true
        }

        calibrator.didEncounter(CalibratorError.InvalidPositions)
        return false
    }

    private suspend fun writeOrientation() {
        when (val result = configurator.write(orientationParameter)) {
            is AuResult.Failure -> {
                calibrator.didEncounter(result.error)
            }
            else -> {}
        }
    }

    private suspend fun writePositions() {
        // HashMap order is not defined, so the two positions may be written in either order. Each
        // one is written independently of the other.
        for (entry in positionAngleMap) {
            writePosition(entry.toPair())
        }
    }

    private suspend fun writePosition(position: Pair<MechanismPosition, Int>) {
        val angle = position.second

        val stallAngle: Parameter<*>
        val targetAngle: Parameter<*>
        val offset: Double

        // An angle of exactly zero takes the counter-clockwise branch. There the offset is negated
        // so that it points the same way as the angle.
        if (angle > 0) {
            offset =  lock.accelerometerOffset()
            stallAngle = Parameter.ClockwiseStallAngle()
            targetAngle = Parameter.ClockwiseTargetAngle()
        } else {
            // Counter Clockwise
            offset = -lock.accelerometerOffset()
            stallAngle = Parameter.CounterClockwiseStallAngle()
            targetAngle = Parameter.CounterClockwiseTargetAngle()
        }

        // Stall lies past the recorded angle by 0.8 of the offset, and target falls short of it by
        // 0.2. With angle 90 and offset 10, stall is 98.0 and target is 88.0. With angle -90, the
        // offset becomes -10, giving stall -98.0 and target -88.0.
        stallAngle.value = angle + 0.8 * offset
        targetAngle.value = angle - 0.2 * offset
        // A failed stall write is reported, but the target write is still attempted.
        when (val result = configurator.write(stallAngle)) {
            is AuResult.Failure -> {
                calibrator.didEncounter(result.error)
            }
            else -> {}
        }

        when (val result = configurator.write(targetAngle)) {
            is AuResult.Failure -> {
                calibrator.didEncounter(result.error)
            }
            else -> {}
        }
    }
}
