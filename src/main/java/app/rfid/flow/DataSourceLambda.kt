package app.rfid.flow

import app.ble.session.BleOperationQueue
import app.lock.encode.SystemStateReader

/**
 * 内部: 读取系统状态特征
 * @param value 被调用的队列
 * @param source 提供系统状态特征的实例
 */
internal suspend fun dataSourceLambda(value: BleOperationQueue, source: SystemStateReader): Result<ByteArray> {
    // Returns the raw read Result; no decoding or validation happens here.
    return value.readValueManually(characteristic = source.systemStateCharacteristic)
}
