/*
 * Sealed set of three engagement stages; the data objects give each stage a readable toString.
 */
package pelvovio

sealed class EngageState {
    data object TimeToEngage : EngageState()
    data object InProgress : EngageState()
    data object Completion : EngageState()
}
