/*
 * Two reset kinds, soft and hard, as singleton cases of a closed hierarchy.
 */
package com.tallevo.ble.connection.synchronizers

sealed class LockResetType {
            object SoftReset: LockResetType()
            object HardReset: LockResetType()
}
