/*
 * Reads the lock's raw system-state bytes by launching dataSourceLambda, given the queue and this
 * reader, through the BLE operation queue. The operation's Result is returned as is.
 */
package app.lock.encode

import app.ble.session.BleOperationQueue
import app.rfid.flow.dataSourceLambda
import system.SystemStateReadable as SystemStateProvider
import ble.uuid.BleCharacteristic

public class SystemStateReader(
    public val blePeripheral: BleOperationQueue,
    public val systemStateCharacteristic: BleCharacteristic
) : SystemStateProvider {
    override suspend fun readSystemState(): Result<ByteArray> {
        return blePeripheral.launchOperation { dataSourceLambda(blePeripheral, this@SystemStateReader) }
    }

}
