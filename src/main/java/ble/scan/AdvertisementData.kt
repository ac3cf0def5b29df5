package ble.scan

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import device.LockShareAdvertisement

/**
 * The layout of a lock's manufacturer-specific advertisement payload: where its identifier, company
 * id and model type stand, which protocol version it follows and which models it can't stand for.
 */
interface AdvertisementData : LockShareAdvertisement {
    val protocolVersion: Byte
    val inValidLockModels: List<LockSpec>
    val uniqueIdentifierRange: IntRange
    val typeIndex: Int
    val companyIdRange: IntRange

    /** The model that the payload advertises. */
    val lockModel: LockSpec get() = lockSpec()

    fun hasFlag(): Boolean

    fun getTxPower(): Int
}
