package unite

import app.ble.decode3.DecodedBleInfo

/** The status frame of a Unite lock: byte 0 is the deadbolt state and how it was last moved. */
class UniteBleLockStatus(override val raw: ByteArray) : DecodedBleInfo
