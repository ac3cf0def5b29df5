package app.rfid.flow

import app.ble.session.SecureBlePeripheral
import app.lock.encode.LockSession
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

/**
 * 内部: 在生产者作用域中启动编码收集，挂起直到收集器恢复
 * @param scope 蓝牙外设会话;
 * @param cardSource 回传结果的生产者作用域;
 * @param request 锁会话;
 * @param text 传给 buildEncoding 的第一个字符串参数;
 * @param payload 传给 buildEncoding 的字节数组;
 * @param name 传给 buildEncoding 的第二个字符串参数;
 * @param count 传给 buildEncoding 的整数参数;
 */
internal suspend fun encodeAwaitLambda(scope: SecureBlePeripheral, cardSource: ProducerScope<Any?>, request: LockSession, text: String?, payload: ByteArray?, name: String?, count: Int): Any? {
    // Collection runs as a child of cardSource. This call returns only when the collector resumes
    // continuation, and suspendCoroutine ignores cancellation while it waits.
    return suspendCoroutine { continuation ->
        cardSource.launch(block = { encodeCollectLambda(session = scope, request = request, text = text, payload = payload, name = name, count = count, status = cardSource, continuation = continuation) })
    }
}
