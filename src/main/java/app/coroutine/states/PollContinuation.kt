package app.coroutine.states

import app.ble.session.BleOperationQueue

/**
 * 内部: 以空参数调用 executeManually 并返回其结果
 * @param owner 被调用的队列
 */
internal suspend fun pollContinuation(owner: BleOperationQueue): Result<Any?> {
    // Passes a null label; the Result from executeManually is returned unchanged.
    return owner.executeManually(label = null)
}
