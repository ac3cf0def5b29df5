package com.tallevo.ble.configurators.calibration

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.configurators.ConfiguratorV1
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.model.data.capabilities.LockPositionDetectionResponse
import com.tallevo.model.data.lock.DeviceCalibrationImageUrl
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.util.CapabilitiesInput
import com.tallevo.util.LockCapabilitiesUtil
import com.tallevo.util.LockUtil
import kotlin.math.abs

/**
 * Holds one handler per calibration step, filled by init. The lock and unlock angles it keeps are
 * turned into the orientation, stall and target parameters written to the lock.
 */
class CalibrationManager(val lockConnection: LockConnection?, val lockId: String) {

    companion object {
        private const val TAG = "CalibrationManager"
        /**
         * Smallest lock/unlock spread accepted for standalone locks without a mechanical encoder.
         */
        private const val MINIMUM_DEGREES = 5000
        /** Values of the lock's ORIENTATION parameter. */
        internal const val ORIENTATION_CW = 1
        internal const val ORIENTATION_CCW = 2
    }

    /**
     * Empty until initializeCalibrationSteps succeeds. Until then, every executeCalibration call
     * returns the unsupported-step result.
     */
    val map = mutableMapOf<CalibrationStep, suspend (CalibrationStep) -> CalibrationStepResult>()

    internal var calibrationAssets: DeviceCalibrationImageUrl? = null

    internal var autoLockDuration: Int = 0
    internal var doorSenseEnabled: Boolean = false
    /**
     * Both angles start at the same value. If neither is changed, calculateCalibrationResult fails
     * with an invalid or equal-angles error and writes no parameters.
     */
    internal var calibrationLockAngle: Int = 5000
    internal var calibrationUnlockAngle: Int = 5000

    sealed class CalibrationStep {
        object PrepareCalibration : CalibrationStep()
        object PromptDoorSense : CalibrationStep()
        object ManualLock : CalibrationStep()
        object ManualUnlock : CalibrationStep()
        object DoorWideOpen : CalibrationStep()
        object DoorAjar : CalibrationStep()
        object DoorClosed : CalibrationStep()
        object AutoCalibration : CalibrationStep()
        object CalibrationCompleted : CalibrationStep()
        object UnsupportedCalibrationStep : CalibrationStep()
    }

    data class CalibrationStepResult(
        val previousStep: CalibrationStep? = null,
        val currentStep: CalibrationStep,
        val imageUrl: String? = null,
        val stepDescription: String? = null,
        val errorMessage: String? = null
    ) {
        /** The steps name the step they lead to, and its asset, as the next step. */
        constructor(
            previousStep: CalibrationStep?,
            nextStep: CalibrationStep,
            nextStepAssetUrl: String?,
            nextStepInstructionText: String?
        ) : this(previousStep, nextStep, nextStepAssetUrl, nextStepInstructionText, null)
    }

    /**
     * Safely executes a calibration operation and catches any Throwable,
     * returning an error CalibrationStepResult if one occurs.
     */
    private suspend inline fun calibrationStepResultProvider(
        previousStep: CalibrationStep,
        operation: suspend () -> CalibrationStepResult
    ): CalibrationStepResult {
        /**
         * Any Throwable from a step becomes an UnsupportedCalibrationStep result. The failed step
         * is kept as previousStep, and the text goes in stepDescription, not errorMessage.
         */
        return try {
            operation()
        } catch (e: Throwable) {
            Log.e("CalibrationSafeExecution", "Calibration operation failed", e)
            CalibrationStepResult(
                previousStep = previousStep,
                currentStep = CalibrationStep.UnsupportedCalibrationStep,
                imageUrl = calibrationAssets?.calibrationStart?.image,
                stepDescription = "Error: We were Unable to Calibrate your Lock"
            )

        }
    }


    private suspend fun init(lockCapabilitiesResponse: LockCapabilitiesResponse) {
        val lockConn = LockUtil.connectToLock(lockId, lockConnection).getOrThrow()
        var configurator = ConfiguratorV1.create(lockConn.lock, lockConn)
        val remote = August.remoteRepo
        // This is fetched before any handler is registered. If it or the connect call throws, the
        // map stays empty.
        calibrationAssets = remote.getCalibrationAssets(lockId).getOrThrow()



        map[CalibrationStep.PrepareCalibration] = initPrepareCalibrationStep(
            configuratorV1 = configurator,
            capabilityResponse = lockCapabilitiesResponse,
            calibrationManager = this,
            connection = lockConn
        )

        map[CalibrationStep.PromptDoorSense] = initPromptDoorSenseStep(
            calibrationManager = this
        )

        map[CalibrationStep.ManualLock] = initManualLockStep(
            connection = lockConn,
            calibrationManager = this
        )

        map[CalibrationStep.ManualUnlock] = initManualUnlockStep(
            calibrationManager = this,
            connection = lockConn
        )

        map[CalibrationStep.DoorWideOpen] = initDoorWideOpenStep(
            connection = lockConn,
            calibrationManager = this
        )

        map[CalibrationStep.DoorAjar] = initDoorAjarStep(
            connection = lockConn,
            calibrationManager = this
        )

        map[CalibrationStep.DoorClosed] = initDoorClosedStep(
            connection = lockConn,
            calibrationManager = this
        )

        map[CalibrationStep.AutoCalibration] = initAutoCalibrationStep(
            connection = lockConn,
            calibrationManager = this
        )


    }

    /**
     * Initializes the calibration flow.
     *
     * Steps:
     * 1. Retrieve lock capabilities (determines supported features).
     * 2. If capabilities are available:
     *      - Initialize the calibration steps via [init], which connects to the
     *        lock and loads the calibration assets.
     *      - Return the [CalibrationStep.PrepareCalibration] step built from
     *        the calibration start assets.
     * 3. If capabilities are `null`:
     *      - Log an error and call [returnCalibrationError] to return a safe
     *        failure result.
     *
     * @return A [CalibrationStepResult] for the first calibration step
     * or an error if capabilities could not be obtained.
     */
    suspend fun initializeCalibrationSteps(): CalibrationStepResult {
        return calibrationStepResultProvider(CalibrationStep.PrepareCalibration) {
            val lockCapabilities = LockCapabilitiesUtil.getLockCapabilities(
                CapabilitiesInput(
                    serialNumber = null,
                    lockId = lockId
                )
            )
            // init runs only when capabilities exist. A connect or asset failure inside it is
            // turned into the error result by the wrapper.
            if (lockCapabilities != null) {
                init(lockCapabilities)
                CalibrationStepResult(
                    currentStep = CalibrationStep.PrepareCalibration,
                    imageUrl = calibrationAssets?.calibrationStart?.image,
                    stepDescription = calibrationAssets?.calibrationStart?.instructionText
                )
            } else {
                Log.d(
                    TAG,
                    "Lock Calibration Could not be started Because Lock capablities is null for the lock $lockId"
                )
                returnCalibrationError()
            }
        }
    }


    /**
     * Sets whether the lock's door sense feature should be enabled.
     *
     * @param value `true` to enable door sense, `false` to disable it.
     */
    fun setDoorSense(value: Boolean) {
        this.doorSenseEnabled = value
    }


    /**
     * Returns a [CalibrationStepResult] representing an unrecoverable calibration error.
     *
     * This is typically used when required lock capabilities are missing or unavailable,
     * preventing the calibration flow from proceeding.
     *
     * @return A [CalibrationStepResult] with [CalibrationStep.UnsupportedCalibrationStep]
     * and an error message indicating the calibration failure.
     */
    private fun returnCalibrationError() =
        CalibrationStepResult(
            currentStep = CalibrationStep.UnsupportedCalibrationStep,
            imageUrl = calibrationAssets?.calibrationStart?.image,
            stepDescription = "Error: We were Unable to Calibrate your Lock"
        )


    /**
     * Executes the calibration step associated with the given [CalibrationStep] key.
     *
     * This function looks up the corresponding suspendable calibration step function
     * stored in the [map]. If the step exists, it is executed and its result is returned;
     * a failure while executing it yields an error result instead.
     * If no calibration logic is defined for the provided step, a fallback
     * [CalibrationStepResult] representing an unsupported action is returned.
     *
     *
     * @param step The [CalibrationStep] to execute.
     *
     * @return A [CalibrationStepResult] representing the outcome of the calibration
     * action. If the step is not supported, a safe fallback result is returned instead.
     */
    suspend fun executeCalibration(step: CalibrationStep): CalibrationStepResult {
        // Steps with no handler, such as CalibrationCompleted, fall through to this result. It
        // carries errorMessage and no image.
        return map[step]?.let { stepAction ->
            calibrationStepResultProvider(step) { stepAction(step) }
        } ?: CalibrationStepResult(
            previousStep = step,
            currentStep = CalibrationStep.UnsupportedCalibrationStep,
            errorMessage = "Calibration logic for this step is not defined."
        )

    }


    private suspend fun calculateTargetAndStallAngles(
        connection: LockConnection,
        lockCapabilitiesResponse: LockCapabilitiesResponse
    ): AuResult<Boolean> {
        //Write the orientation

        val orientation = when {
            // The larger angle decides the orientation: lock above unlock means clockwise.
            calibrationLockAngle > calibrationUnlockAngle -> {
                Log.d(
                    TAG,
                    "calibrationLockAngle({$calibrationLockAngle}) > calibrationUnlockAngle($calibrationUnlockAngle) => CLOCKWISE"
                )
                ORIENTATION_CW
            }

            calibrationLockAngle < calibrationUnlockAngle -> {
                Log.d(
                    TAG,
                    "calibrationLockAngle({$calibrationLockAngle}) < calibrationUnlockAngle($calibrationUnlockAngle) => COUNTERCLOCKWISE"
                )
                ORIENTATION_CCW
            }

            else -> {
                Log.d(TAG, "calibrationLockAngle == calibrationUnlockAngle. Error.")
                return AuResult.Failure(IllegalArgumentException("angles must not be equal"))
            }
        }

        // The clockwise end is the larger angle. For example, with lock 9000, unlock 3000 and no
        // encoder: stall CW = 9800 and target CW = 8800.
        val referenceAngleCw =
            if (orientation == ORIENTATION_CW) calibrationLockAngle else calibrationUnlockAngle
        Log.d(TAG, "Clockwise reference angle = $referenceAngleCw")

        val stallPositionCw: Int =
            referenceAngleCw + getStallBuffer(lockCapabilitiesResponse)
        val targetPositionCw: Int =
            referenceAngleCw - getTargetBuffer(lockCapabilitiesResponse)
        Log.d(
            TAG,
            "Setting stall CW to $stallPositionCw and target CW to $targetPositionCw"
        )

        // The counter-clockwise end is the smaller angle. In the same example: stall CCW = 3000 -
        // 800 = 2200 and target CCW = 3000 + 200 = 3200. The target stays short of the reference
        // and the stall lies beyond it.
        val referenceAngleCcw = when (orientation) {
            ORIENTATION_CW -> calibrationUnlockAngle
            ORIENTATION_CCW -> calibrationLockAngle
            else -> calibrationLockAngle
        }

        Log.d(TAG, "CounterClockwise reference angle = $referenceAngleCcw")

        val stallPositionCcw = referenceAngleCcw - getStallBuffer(lockCapabilitiesResponse)
        val targetPositionCcw = referenceAngleCcw + getTargetBuffer(lockCapabilitiesResponse)
        Log.d(
            TAG,
            "Setting stall CCW to $stallPositionCcw and target CCW to $targetPositionCcw"
        )

        // A failed write leaves the parameters already sent in place on the lock. The failure is
        // returned instead of Success.
        try {
            // Each parameter is written only if the previous write succeeded
            connection.send(Command.SendSetParam("ORIENTATION", orientation)).getOrThrow()
            connection.send(Command.SendSetParam("STALL_POSITION_CW", stallPositionCw)).getOrThrow()
            connection.send(Command.SendSetParam("TARGET_POSITION_CW", targetPositionCw)).getOrThrow()
            connection.send(Command.SendSetParam("STALL_POSITION_CCW", stallPositionCcw)).getOrThrow()
            connection.send(Command.SendSetParam("TARGET_POSITION_CCW", targetPositionCcw)).getOrThrow()

        } catch (exception: Exception) {
            return AuResult.Failure(exception)
        }
        return AuResult.Success(true)
    }

    /**
     * With a mechanical encoder, both buffers are 0, so stall and target equal the reference
     * angle.
     */
    private fun getStallBuffer(lockCapabilitiesResponse: LockCapabilitiesResponse): Int {
        return if (lockCapabilitiesResponse.lockPositionDetection ==
            LockPositionDetectionResponse.MECHANICAL_ENCODER
        ) {
            0
        } else {
            800
        }
    }

    private fun getTargetBuffer(lockCapabilitiesResponse: LockCapabilitiesResponse): Int {
        return if (lockCapabilitiesResponse.lockPositionDetection ==
            LockPositionDetectionResponse.MECHANICAL_ENCODER
        ) {
            0
        } else {
            200
        }
    }

    internal suspend fun calculateCalibrationResult(
        connection: LockConnection
    ): AuResult<Boolean> {
        // Capabilities are fetched again here, keyed by the connection's lock serial and id.
        val lockCapabilitiesResponse =
            LockCapabilitiesUtil.getLockCapabilities(
                CapabilitiesInput(
                    serialNumber = connection.lock.serial,
                    lockId = connection.lock.id
                )
            )
        Log.d(TAG, "CALCULATE_CALIBRATION")
        return when {
            lockCapabilitiesResponse == null -> {
                return AuResult.Failure(Error("Lock Capabilities is null"))
            }

            // This runs before any parameter is written, so a rejected pair changes nothing on the
            // lock.
            checkForInvalidAngles(lockCapabilitiesResponse) -> {
                return AuResult.Failure(Error("Report Stall Angles :: Invalid Angles "))
            }

            else -> {
                calculateTargetAndStallAngles(connection, lockCapabilitiesResponse)
            }
        }
    }

    /**
     * With an encoder, only equal angles are rejected here. Otherwise, only standalone locks need
     * a spread of at least MINIMUM_DEGREES. Other locks pass even with equal angles and are then
     * rejected by calculateTargetAndStallAngles.
     */
    private fun checkForInvalidAngles(lockCapabilitiesResponse: LockCapabilitiesResponse): Boolean {

        return if (lockCapabilitiesResponse.lockPositionDetection ==
            LockPositionDetectionResponse.MECHANICAL_ENCODER
        ) {
            (calibrationUnlockAngle == calibrationLockAngle)
        } else {
            // A standalone value other than true skips the spread check.
            lockCapabilitiesResponse.standalone == true &&
                    abs(calibrationLockAngle - calibrationUnlockAngle) < MINIMUM_DEGREES
        }
    }


}
