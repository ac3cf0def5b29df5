package gatt

import connection.GattSession

/** A lock channel that keeps its GATT connection's states. */
interface GattSessionProvider {
    val gattSession: GattSession
}
