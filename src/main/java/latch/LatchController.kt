package latch

/** Reads a Unite lock's latch state. */
interface LatchController {
    suspend fun getLatchState(): Result<Any>
}
