package reservations

/**
 * The defaults describe an empty list that is not flagged as changed.
 */
data class ReservationListState(
    val reservations: List<Any> = emptyList(),
    val isListChanged: Boolean = false,
)
