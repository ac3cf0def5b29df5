/*
 * Connects the channel from bleConnectableChannelProvider and returns the connect Result.
 */
package app.access

import app.access.code.AccessCodeCleaner
import kotlin.Result

internal suspend fun AccessCodeCleaner.stateLambda(): Result<Unit> {
    val connection = bleConnectableChannelProvider()
    return connection.connect()
}
