/*
 * Sealed access states (open, closed until a time, or reserved), each giving a derived reservation
 * flag.
 */
package app.bmx

sealed class AccessWindow {

    data class Open(val isAlwaysOpen: Boolean) : AccessWindow()

    data class Closed(val opensAt: Long) : AccessWindow()

    data class Reserved(val isOwnReservation: Boolean, val start: Long, val end: Long) : AccessWindow()

    /**
     * Open needs one unless always open, Closed never does, and Reserved only when
     * isOwnReservation is true.
     */
    val requiresReservation: Boolean
        get() = when (this) {
            is Open -> !isAlwaysOpen
            is Closed -> false
            is Reserved -> isOwnReservation
        }

}
