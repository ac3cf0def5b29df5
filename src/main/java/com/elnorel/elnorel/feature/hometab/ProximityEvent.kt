package com.elnorel.elnorel.feature.hometab

/** A change in the access points that the BLE proximity scan finds near the user. */
sealed interface ProximityEvent
