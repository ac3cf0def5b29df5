/*
 * Names the lock handing sides, keeping NONE and UNKNOWN as separate values.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting

enum class LockHanding {
    NONE,
    LEFT,
    RIGHT,
    UNKNOWN,
}
