package app.rfid.flow

import app.lock.encode.SystemStateReader

/**
 * 内部: 调用 readSystemState 并返回其结果
 * @param source 被调用的实例;
 */
internal suspend fun dataSourceContinuation(source: SystemStateReader): Result<Any?> {
    // Delegates to readSystemState; its Result is returned without any mapping.
    return source.readSystemState()
}
