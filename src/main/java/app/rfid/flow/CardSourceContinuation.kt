package app.rfid.flow

import app.lock.encode.SystemSettingReader

/**
 * 内部: 调用 readSystemSetting 并返回其结果
 * @param owner 被调用的实例
 */
internal suspend fun cardSourceContinuation(owner: SystemSettingReader): Result<Any?> {
    // Delegates to readSystemSetting; its Result, success or failure, is returned unchanged.
    return owner.readSystemSetting()
}
