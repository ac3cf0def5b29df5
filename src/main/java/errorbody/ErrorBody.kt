package errorbody

import com.elnorel.elnorel.model.dto.JsonApiError

/**
 * The error document of a refused REST request: its JSON:API `errors` list.
 */
class ErrorBody(
    val errors: List<JsonApiError>? = null
)
