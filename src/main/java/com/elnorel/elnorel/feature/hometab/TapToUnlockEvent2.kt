package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.model.domain.BmxSmartLock

/** One-off requests of the home tab's view model to its screen (sheets, permission prompts). */
sealed class TapToUnlockEvent2 {
    data class ShowBle(val device: BmxSmartLock) : TapToUnlockEvent2()
    data object EnableAction : TapToUnlockEvent2()
    data object Dismiss : TapToUnlockEvent2()
    data object Refresh : TapToUnlockEvent2()
    data object Reservation : TapToUnlockEvent2()
    /** A Lorneno unlock waits for the user: Bluetooth access is asked for first. */
    data object Lock : TapToUnlockEvent2()
    /** Lorneno pairing started: the pairing sheet shows. */
    data object Pairing : TapToUnlockEvent2()
    /** Lorneno pairing ended: the pairing sheet closes. */
    data object Hide : TapToUnlockEvent2()
    data object TooFar : TapToUnlockEvent2()
    /** A BLE unlock failed. */
    data object Failed : TapToUnlockEvent2()
}
