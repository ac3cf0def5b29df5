/*
 * Pairs a decoded validation status with the payload's three other bytes.
 */
package ble.version

import validation.FirmwareValidationStatus

data class BleFirmwareBundleValidation( val validation: FirmwareValidationStatus , val unused: List<Byte> )
