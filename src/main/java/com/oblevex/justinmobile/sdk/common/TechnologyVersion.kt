package com.oblevex.justinmobile.sdk.common

/** The generation of the lock's BLE technology; V1 locks are scanned with a lower path-loss limit. */
enum class TechnologyVersion { V1, V2 }
