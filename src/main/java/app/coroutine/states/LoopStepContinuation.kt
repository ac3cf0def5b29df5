package app.coroutine.states

import app.ble.session.BleOperationQueue

/**
 * 内部: 以空操作调用 enqueueOperation 并返回其结果
 * @param target 被调用的队列
 */
internal suspend fun loopStepContinuation(target: BleOperationQueue): Any? {
    // Passes a null operation; whatever enqueueOperation returns is handed back unchanged.
    return target.enqueueOperation(operation = null)
}
