package app.error

import app.error2.mapResultToDKError

/** Maps a lock answer's failure (its reason) to the kit's error; an answer that succeeded is kept. */
object InternalErrorMapper {
    fun mapReasonToDeviceResponseStatus(result: Result<*>): Result<*> = result.mapResultToDKError()
}
