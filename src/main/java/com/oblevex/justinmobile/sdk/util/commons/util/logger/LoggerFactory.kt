package com.oblevex.justinmobile.sdk.util.commons.util.logger

import com.oblevex.justinmobile.obscured.NoOpLogger
import com.oblevex.justinmobile.obscured.logTag

object LoggerFactory {
    @JvmStatic
    fun getLogger(clazz: Class<*>): ILogger = getLogger(clazz.logTag)

    @JvmStatic
    fun getLogger(name: String): ILogger = NoOpLogger()

    @JvmStatic
    fun getLogcatLogger(clazz: Class<*>): ILogger = NoOpLogger()

    @JvmStatic
    fun <T : ILogger> setCustomLoggerType(type: Class<T>) {

    }

    private var currentLoggerType: Class<*>? = null
}
