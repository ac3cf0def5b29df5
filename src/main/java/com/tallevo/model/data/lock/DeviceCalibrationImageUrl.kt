package com.tallevo.model.data.lock

/**
 * The lock's calibration art and instructions, one entry per calibration step, as the server
 * returns them for a lock.
 */
data class DeviceCalibrationImageUrl(
    val calibrationStart: CalibrationAssetsModel?,
    val calibrationDoorsenseStart: CalibrationAssetsModel?,
    val calibrationClosedLocked: CalibrationAssetsModel?,
    val calibrationClosedUnlocked: CalibrationAssetsModel?,
    val calibrationClosed: CalibrationAssetsModel?,
    val calibrationAjarUnlocked: CalibrationAssetsModel?,
    val calibrationWideOpenUnlocked: CalibrationAssetsModel?,
    val calibrationComplete: CalibrationAssetsModel?,
)
