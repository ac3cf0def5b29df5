package app.coroutine.states

import app.ble.session.BleOperationQueue

/**
 * 内部: 以空参数调用 sendEncodingManually 并返回其结果
 * @param owner 被调用的队列
 */
internal suspend fun requestContinuation2(owner: BleOperationQueue): Result<Any?> {
    // All reference arguments are null and builtPackage is zero; the Result is returned unchanged.
    return owner.sendEncodingManually(commands = null, reads = null, label = null, signKey = null, builtPackage = 0L, elog = null)
}
