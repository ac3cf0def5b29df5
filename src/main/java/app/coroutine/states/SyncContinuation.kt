package app.coroutine.states

import app.ble.session.BleOperationQueue

/**
 * 内部: 以空参数调用 sendBytesManually 并返回其结果
 * @param owner 被调用的队列
 */
internal suspend fun syncContinuation(owner: BleOperationQueue): Result<Any?> {
    // Passes null bytes and label; the Result from sendBytesManually is returned unchanged.
    return owner.sendBytesManually(bytes = null, label = null)
}
