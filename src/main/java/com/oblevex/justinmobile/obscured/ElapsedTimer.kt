/*
 * Formats milliseconds since the last start() call as seconds with two decimals, giving zero
 * before start() is called.
 */
package com.oblevex.justinmobile.obscured

internal object ElapsedTimer {
    private var startTime: Long? = null
    val elapsedSeconds: String get() {
        val elapsed = if (startTime == null) 0L else System.currentTimeMillis() - startTime!!
        return String.format("%.2f", elapsed.toDouble() / 1000)
    }
    fun start() {
        startTime = System.currentTimeMillis()
    }
}
