/*
 * Decodes the NFC manual deadbolt state from byte 0 of a Unite lock status payload, throwing when
 * the byte is absent or matches no entry.
 */
package app.ble.decode3

import app.error3.ErrorFactory
import app.error3.InvalidDataErrorType
import app.error3.OutOfBoundsErrorType
import states.ManualDeadboltState
import states.NfcManualDeadboltState
import unite.UniteBleLockStatus

fun UniteBleLockStatus.bleNfcManualDeadboltState(): NfcManualDeadboltState =
    this.raw.getOrNull(0)?.let { byteData ->
        NfcManualDeadboltState.entries.find {
            // Re-reads index 0 rather than using byteData; the let block only runs when that index
            // exists, so both hold the same byte, widened to unsigned before comparison.
            it.code == raw.getOrNull(0)?.toUByte()
        }
            ?: throw ErrorFactory.createError(
                InvalidDataErrorType,
                "DecodedBleNFCManualDeadboltState.bleNfcManualDeadboltState: Invalid data for manual deadbolt state. Found ${byteData}, expected one of ${
                    ManualDeadboltState.entries.joinToString {
                        it.value.toString()
                    }
                }",
                0,
            )
    } ?: throw ErrorFactory.createError(
        OutOfBoundsErrorType,
        "DecodedBleNFCManualDeadboltState.bleNfcManualDeadboltState: Index out of bounds for the data array",
        0,
        dataSize = raw.size,
    )
