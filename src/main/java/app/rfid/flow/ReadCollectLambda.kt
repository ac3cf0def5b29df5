package app.rfid.flow

import app.ble.session.SecureBlePeripheral
import app.lock.encode.LockCommandFlowSource
import app.lock.encode.RfidIndicationCollector
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * 内部: 发送读取指令并收集指示数据
 * @param session 蓝牙外设会话;
 * @param request 提供特征与指令构建器的实例;
 * @param text 传给 buildRead 的第一个字符串参数;
 * @param payload 传给 buildRead 的字节数组;
 * @param name 传给 buildRead 的第二个字符串参数;
 * @param count 传给 buildRead 的整数参数;
 * @param status 回传结果的生产者作用域;
 * @param continuation 由收集器恢复的续体;
 */
internal suspend fun CoroutineScope.readCollectLambda(session: SecureBlePeripheral, request: LockCommandFlowSource, text: String?, payload: ByteArray?, name: String?, count: Int, status: ProducerScope<Any?>, continuation: Continuation<Any?>) {
    // Arguments go to buildRead positionally: text, payload, name, count. The collector holds the
    // only reference to continuation, so readAwaitLambda stays suspended until the collector
    // resumes it.
    session.startFinalizeOperation(request.indicationCharacteristic, request.writeCharacteristic, request.commandBuilder.createEncodeCardCommandsAlt(text!!, payload!!, name!!, count)).collect(collector = RfidIndicationCollector(this, request, status, continuation))
}
