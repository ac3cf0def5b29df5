/*
 * Carries the lock model, secure BLE peripheral, write and indication characteristics and command
 * builder that card encoding needs, and exposes encoding as a cold flow.
 */
package app.lock.encode

import app.ble.lock.CommandBuilder
import app.ble.session.SecureBlePeripheral
import app.device.HttpRequestClient
import app.rfid.flow.RfidEncodeJob
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class LockCommandFlowSource(
    val lockModel: LockSpec,
    val blePeripheral: SecureBlePeripheral,
    val writeCharacteristic: BleCharacteristic,
    val indicationCharacteristic: BleCharacteristic,
    val commandBuilder: CommandBuilder) : HttpRequestClient {

    override suspend fun encodeCardFlow(
        userId: String,
        emergencyKey: ByteArray,
        validFrom: Int,
        pass: String?): Flow<Any?> = callbackFlow{
        // Here this is the callbackFlow producer scope, so each collection builds a new job, and
        // what the job sends into that scope's channel reaches this flow's collector.
        RfidEncodeJob(
            scope = this,
            source = this@LockCommandFlowSource,
            userId = userId,
            emergencyKey = emergencyKey,
            password = pass,
            validFrom = validFrom
        )
    }
}
