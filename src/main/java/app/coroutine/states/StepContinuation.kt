package app.coroutine.states

import app.ble.session.BleOperationQueue

/**
 * 内部: 以空 block 调用 launchOperation 并返回其结果
 * @param owner 被调用的队列
 */
internal suspend fun stepContinuation(owner: BleOperationQueue): Result<Any?> {
    // Passes a null block; the Result from launchOperation is returned as is.
    return owner.launchOperation<Any?>(block = null)
}
