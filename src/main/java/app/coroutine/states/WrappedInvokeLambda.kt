/*
 * Runs a suspending block with the held session as its receiver and returns the block's result.
 */
package app.coroutine.states

import app.ble.session.SecureBlePeripheral

class WrappedInvokeLambda(
    private val block: suspend SecureBlePeripheral.() -> Any?, private val session: SecureBlePeripheral
) {
    suspend operator fun invoke(): Any? {
            return block(session)
        }
}
