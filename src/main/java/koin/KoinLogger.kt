/*
 * Sends Koin's log output to FullStory logging under a [Koin] tag, choosing the FS call that
 * matches each Koin level.
 */
package koin

import com.fullstory.FS
import org.koin.core.logger.Logger
import org.koin.core.logger.Level

class KoinLogger(level: Level) : Logger(level) {
    override fun display(level: Level, msg: String) {
        // Any level other than the four listed is logged as an error.
        when (level) {
            Level.DEBUG -> FS.log_d("[Koin]", msg)
            Level.INFO -> FS.log_i("[Koin]", msg)
            Level.WARNING -> FS.log_w("[Koin]", msg)
            Level.ERROR -> FS.log_e("[Koin]", msg)
            else -> FS.log_e("[Koin]", msg)
        }
    }
}
