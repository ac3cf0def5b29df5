/*
 * Holds a list of reservations and a changed flag, which default to empty and false.
 */
package reservations

data class ReservationListState<T>(
    val reservations: List<T> = emptyList(),
    val isListChanged: Boolean = false,
)
