package gatt

import app.ble.lock.RawBleFrame
import encoding.EncodeResult
import kotlinx.coroutines.flow.Flow

// The Unite lock channel's roles (app.ble.lock.PelvoVioSession) for its system info and RFID cards.

/** The lock's system info frame, undecoded. */
interface GattOperation {
    suspend fun getDeviceInfo(): Result<RawBleFrame>
}

/** Encodes an RFID card (access code id, card data, signature, header); streams the lock's answers. */
interface GattCallbacks {
    suspend fun uploadRfidCard(accessCodeId: String, pageData: ByteArray, signature: Int, header: String): Flow<Result<EncodeResult>>
}

/** Encodes an RFID block list entry the same way. */
interface GattDataSource {
    suspend fun uploadRfidBlock(accessCodeId: String, pageData: ByteArray, signature: Int, header: String): Flow<Result<EncodeResult>>
}
