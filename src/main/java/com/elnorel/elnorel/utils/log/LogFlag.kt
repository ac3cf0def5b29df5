/*
 * Pairs each log severity level with a fixed emoji marker string.
 */
package com.elnorel.elnorel.utils.log

enum class LogFlag (
    val emoji: String
)
{
    VERBOSE("💡"),
    INFO("ℹ\uFE0F"),
    WARNING("⚠\uFE0F"),
    ERROR("\uD83D\uDEA8"),
    DEBUG("\uD83D\uDEA7")
}
