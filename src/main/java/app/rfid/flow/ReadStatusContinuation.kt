package app.rfid.flow

import app.lock.encode.RfidIndicationCollector

/**
 * 内部: 向收集器发出空的成功结果
 * @param collector 被调用实例;
 */
internal suspend fun readStatusContinuation(collector: RfidIndicationCollector): Any? {
    // Emits success(null); the value returned by emit is passed back unchanged.
    return collector.emit(value = Result.success(null))
}
