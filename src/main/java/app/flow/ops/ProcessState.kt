/*
 * Closed set of four singleton states, so a `when` over them can be exhaustive.
 */
package app.flow.ops

sealed class ProcessState {
    data object Done : ProcessState()
    data object DoneSync : ProcessState()
    data object InProgress : ProcessState()
    data object StartEnableLatch : ProcessState()
}
