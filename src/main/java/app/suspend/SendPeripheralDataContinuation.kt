/*
 * Resume state for DeviceSession.sendPeripheralData; invokeSuspend saves the value and calls the
 * method with null, null, 0, null and itself.
 */
package app.suspend

import app.device.session.DeviceSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SendPeripheralDataContinuation(
    val owner: DeviceSession,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        // Whatever sendPeripheralData returns, including COROUTINE_SUSPENDED, is passed back
        // without a Result.success wrapper.
        return owner.sendPeripheralData(null, null, 0, null, this)
    }
}
