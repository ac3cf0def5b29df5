package app.rfid.flow

import app.ble.session.SecureBlePeripheral
import app.lock.encode.IndicationCollector
import app.lock.encode.LockSession
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * 内部: 发送编码指令并收集指示数据
 * @param session 蓝牙外设会话;
 * @param request 锁会话;
 * @param text 传给 buildEncoding 的第一个字符串参数;
 * @param payload 传给 buildEncoding 的字节数组;
 * @param name 传给 buildEncoding 的第二个字符串参数;
 * @param count 传给 buildEncoding 的整数参数;
 * @param status 回传结果的生产者作用域;
 * @param continuation 由收集器恢复的续体;
 */
internal suspend fun CoroutineScope.encodeCollectLambda(session: SecureBlePeripheral, request: LockSession, text: String?, payload: ByteArray?, name: String?, count: Int, status: ProducerScope<Any?>, continuation: Continuation<Any?>) {
    // buildEncoding runs before the operation starts. The collector gets this scope, the status
    // channel and the continuation; nothing else here resumes it, so encodeAwaitLambda stays
    // suspended until the collector does.
    session.startFinalizeOperation(request.indicationCharacteristic, request.writeCharacteristic, request.commandBuilder.createEncodeCardCommands(text!!, payload!!, name!!, count)).collect(collector = IndicationCollector(this, request, status, continuation))
}
