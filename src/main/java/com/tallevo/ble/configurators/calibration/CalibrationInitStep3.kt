/*
 * Builds the result that moves calibration from the given step to ManualLock, with the
 * closed-and-locked image and instruction text, both null when no calibration assets are set.
 */
package com.tallevo.ble.configurators.calibration

internal fun CalibrationInitStep3(
    manager: CalibrationManager,
    step: CalibrationManager.CalibrationStep
): CalibrationManager.CalibrationStepResult {
    return CalibrationManager.CalibrationStepResult(
        previousStep = step,
        nextStep = CalibrationManager.CalibrationStep.ManualLock,
        nextStepAssetUrl = manager.calibrationAssets?.calibrationClosedLocked?.image,
        nextStepInstructionText = manager.calibrationAssets?.calibrationClosedLocked?.instructionText
    )
}
