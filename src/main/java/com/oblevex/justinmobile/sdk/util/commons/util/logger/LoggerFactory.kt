/*
 * Every getter returns a NoOpLogger2, whatever class or name it gets. The class overload only
 * turns the class into a tag through logTag and forwards that tag to getLogger(name).
 */
package com.oblevex.justinmobile.sdk.util.commons.util.logger

import com.oblevex.justinmobile.obscured.NoOpLogger2
import com.oblevex.justinmobile.obscured.logTag

object LoggerFactory {
    @JvmStatic
    fun getLogger(clazz: Class<*>): ILogger = getLogger(clazz.logTag)

    @JvmStatic
    fun getLogger(name: String): ILogger = NoOpLogger2()

    @JvmStatic
    fun getLogcatLogger(clazz: Class<*>): ILogger = NoOpLogger2()

    @JvmStatic
    fun <T : ILogger> setCustomLoggerType(type: Class<T>) {

    }

    private var currentLoggerType: Class<*>? = null
}
