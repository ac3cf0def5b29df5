/*
 * Logger that discards every message at every level, with or without a cause.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger

class NoOpLogger2 : ILogger {
    /**
     * The name is not stored: setName has no effect, and getName returns the same constant.
     */
    override fun getName(): String = ""

    override fun setName(name: String) = Unit

    override fun debug(msg: String) = Unit

    override fun debug(
        msg: String,
        cause: Throwable,
    ) = Unit

    override fun info(msg: String) = Unit

    override fun info(
        msg: String,
        cause: Throwable,
    ) = Unit

    override fun warn(msg: String) = Unit

    override fun warn(
        msg: String,
        cause: Throwable,
    ) = Unit

    override fun error(msg: String) = Unit

    override fun error(
        msg: String,
        cause: Throwable,
    ) = Unit
}
