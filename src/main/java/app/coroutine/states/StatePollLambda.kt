/*
 * Waits while the secure channel state is DETECTED_ACCESS_CODE, checking every 100 ms and logging
 * the state before, during and after.
 */
package app.coroutine.states

import app.ble.session.SecureBlePeripheral
import app.ble.session.SessionState
import kotlinx.coroutines.delay
import logging.Logger2

class StatePollLambda(
    private val session: SecureBlePeripheral
) {
    suspend operator fun invoke(): Unit {
            Logger2.forest.a("OSC current state: ${session.secureChannelState}")
            // The state is read anew on each pass, so the loop ends only when other code changes
            // it.
            while (session.secureChannelState == SessionState.DETECTED_ACCESS_CODE) {
                Logger2.forest.h(session.secureChannelState.toString() + "..")
                delay(100)
            }
            Logger2.forest.a("OSC state changed, state: ${session.secureChannelState}")
        }
}
