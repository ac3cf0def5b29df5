/*
 * Declares a repository contract for sending a help message and reporting the outcome
 * asynchronously.
 */
package com.elnorel.elnorel.ui.help.data.repository

import com.elnorel.elnorel.domain.model.JsonApiError
import result.ApiResult

interface HelpRepository {

    fun sendErrorRequest(message: String, callback: ((ApiResult<Boolean, JsonApiError>) -> Unit))

}
