package app.rfid.flow

import app.lock.encode.IndicationCollector

/**
 * 内部: 向收集器发出空的成功结果
 * @param collector 被调用的实例;
 */
internal suspend fun sessionEmitContinuation(collector: IndicationCollector): Any? {
    // Emits success(null); the value returned by emit is passed back unchanged.
    return collector.emit(Result.success(null))
}
