package app.coroutine.states

import app.ble.session.BleOperationQueue

/**
 * 内部: 以空特征调用 readValueManually 并返回其结果
 * @param owner 被调用的队列
 */
internal suspend fun queryContinuation(owner: BleOperationQueue): Result<Any?> {
    // Passes a null characteristic; the Result from readValueManually is returned without mapping.
    return owner.readValueManually(characteristic = null)
}
