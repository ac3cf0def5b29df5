/*
 * Plain, passive and NFC variants of the locked and unlocked deadbolt states.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate

enum class NFCManualDeadboltState {
        LOCKED,
        UNLOCKED,
        PASSIVE_LOCKED,
        PASSIVE_UNLOCKED,
        NFC_LOCKED,
        NFC_UNLOCKED,
    }
