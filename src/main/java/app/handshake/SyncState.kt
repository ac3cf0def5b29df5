/*
 * Sealed sync status; PartiallySync carries a list of untyped values.
 */
package app.handshake

sealed class SyncState(
    private val values: List<Any?> = listOf()
) {
    data class PartiallySync(private val values: List<Any?>) : SyncState()
}
