/*
 * Holds a loading flag and a list of support requests; the defaults give a state that is not
 * loading and has no requests.
 */
package requeststate

import support.SupportRequest

data class RequestListState(
        val isLoading: Boolean = false,
        val requests: List<SupportRequest> = emptyList())
