package requeststate

/**
 * A no-argument instance means not loading, with an empty request list.
 */
data class RequestListState(
        val isLoading: Boolean = false,
        val requests: List<Any> = emptyList())
