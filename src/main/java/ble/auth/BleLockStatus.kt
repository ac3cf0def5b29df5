package ble.auth

import app.ble.decode3.DecodedBleInfo

/**
 * The status frame of a Halo or Aura lock: byte 0 the auto-deadbolt state, byte 1 the jam status,
 * byte 3 the secure mode, byte 13 the battery alarm (see app.ble.decode3).
 */
class BleLockStatus(override val raw: ByteArray) : DecodedBleInfo
