/*
 * Bundles a lock's model, secure peripheral, characteristics and command builder, and answers
 * execute by running encodeChannelLambda inside a channelFlow. Because channelFlow is cold, each
 * collection starts a fresh run of the lambda. The cast to Flow<Result<Any>> is unchecked, so
 * element types are only checked when a collector uses them.
 */
package app.lock.encode

import app.ble.lock.CommandBuilder
import app.ble.session.SecureBlePeripheral
import app.device.HttpRequester
import app.rfid.flow.encodeChannelLambda
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import kotlinx.coroutines.flow.Flow

public class LockSession(
    public val model: LockSpec,
    public val blePeripheral: SecureBlePeripheral,
    public val writeCharacteristic: BleCharacteristic,
    public val indicationCharacteristic: BleCharacteristic,
    public val commandBuilder: CommandBuilder
) : HttpRequester {
    override suspend fun execute(
        endpoint: String,
        data: ByteArray,
        timeout: Int,
        operation: String
    ): Flow<Result<Any>> {
        return kotlinx.coroutines.flow.channelFlow<Any?> { encodeChannelLambda(this@LockSession, endpoint, data, operation, timeout) } as Flow<Result<Any>>
    }

}
