package reporting

import com.elnorel.elnorel.model.dto.BmxResult
import com.elnorel.elnorel.model.dto.JsonApiError

/** Sends a user's issue report (the help screen's message) to the support backend. */
interface IssueReporter {
    suspend fun sendErrorRequest(message: String): BmxResult<Boolean, JsonApiError>

    /** The report screen's name for [sendErrorRequest]. */
    suspend fun submit(message: String): BmxResult<Boolean, JsonApiError> = sendErrorRequest(message)
}
