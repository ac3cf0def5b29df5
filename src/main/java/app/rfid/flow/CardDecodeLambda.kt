/*
 * Reads the system-setting characteristic through the queue and decodes the bytes with the
 * reader's model, returning a Result.
 */
package app.rfid.flow

import app.ble.decode2.LockDataDecoder
import app.ble.session.BleOperationQueue
import app.lock.encode.SystemSettingReader

/**
 * 内部: 读取系统设置特征并解码，解码异常转为失败结果
 * @param value 被调用的队列
 * @param owner 提供特征与解码参数的实例
 */
internal suspend fun cardDecodeLambda(value: BleOperationQueue, owner: SystemSettingReader): Result<Any?> {
    // A failed read passes through without decoding, and any exception from decode becomes a
    // failure instead of being thrown.
    return value.readValueManually(characteristic = owner.systemSettingCharacteristic).mapCatching { bytes ->
        LockDataDecoder.decode(lockSpec = owner.model, raw = bytes)
    }
}
