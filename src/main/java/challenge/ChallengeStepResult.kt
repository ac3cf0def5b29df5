package challenge

import app.handshake.HandshakeState

/**
 * One step of a pairing exchange with a lock (a challenge or the certificate check): the handshake
 * state that it reports while it runs, or the end of the exchange.
 */
class ChallengeStepResult private constructor(private val state: HandshakeState?) {
    fun isDone(): Boolean = state == null

    fun nextState(): HandshakeState? = state

    fun pendingState(): HandshakeState? = state

    fun currentState(): HandshakeState? = state

    companion object {
        fun running(state: HandshakeState) = ChallengeStepResult(state)

        val DONE = ChallengeStepResult(null)
    }
}
