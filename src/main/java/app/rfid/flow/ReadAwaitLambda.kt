package app.rfid.flow

import app.ble.session.SecureBlePeripheral
import app.lock.encode.LockCommandFlowSource
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

/**
 * 内部: 在生产者作用域中启动读取收集，挂起直到收集器恢复
 * @param scope 蓝牙外设会话;
 * @param cardSource 回传结果的生产者作用域;
 * @param request 提供特征与指令构建器的实例;
 * @param text 传给 buildRead 的第一个字符串参数;
 * @param payload 传给 buildRead 的字节数组;
 * @param name 传给 buildRead 的第二个字符串参数;
 * @param count 传给 buildRead 的整数参数;
 */
internal suspend fun readAwaitLambda(scope: SecureBlePeripheral, cardSource: ProducerScope<Any?>, request: LockCommandFlowSource, text: String?, payload: ByteArray?, name: String?, count: Int): Any? {
    // Collection runs as a child of cardSource. The result is whatever the collector resumes
    // continuation with, and the wait ignores cancellation.
    return suspendCoroutine { continuation ->
        cardSource.launch(block = { readCollectLambda(session = scope, request = request, text = text, payload = payload, name = name, count = count, status = cardSource, continuation = continuation) })
    }
}
