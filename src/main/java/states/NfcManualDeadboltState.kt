package states

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.NFCManualDeadboltState

/**
 * The deadbolt byte of a Unite lock's status frame (byte 0): how the bolt was last moved. The codes
 * are this project's numbering, which the lock stand-in follows.
 */
enum class NfcManualDeadboltState(val code: UByte, val value: NFCManualDeadboltState) {
    LOCKED(0u, NFCManualDeadboltState.LOCKED),
    UNLOCKED(1u, NFCManualDeadboltState.UNLOCKED),
    PASSIVE_LOCKED(2u, NFCManualDeadboltState.PASSIVE_LOCKED),
    PASSIVE_UNLOCKED(3u, NFCManualDeadboltState.PASSIVE_UNLOCKED),
    NFC_LOCKED(4u, NFCManualDeadboltState.NFC_LOCKED),
    NFC_UNLOCKED(5u, NFCManualDeadboltState.NFC_UNLOCKED),
}
