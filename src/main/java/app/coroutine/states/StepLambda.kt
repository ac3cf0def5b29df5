package app.coroutine.states

import app.ble.session.BleOperationQueue

/**
 * 内部: 以队列为参数执行协程体
 * @param dq 被调用的队列
 * @param op 协程体
 */
internal suspend fun stepLambda(dq: BleOperationQueue, op: suspend (BleOperationQueue) -> Any?): Any? {
    // Calls op with dq and returns its value; suspends as long as op does.
    return op(dq)
}
