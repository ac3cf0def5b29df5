/*
 * Two-state sealed hierarchy for sync, which is either still running or done.
 */
package pelvovio

sealed class SyncState {
    data object InProgress : SyncState()
    data object Done : SyncState()
}
