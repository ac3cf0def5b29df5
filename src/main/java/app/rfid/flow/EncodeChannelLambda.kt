package app.rfid.flow

import app.error2.ErrorMapper
import app.lock.encode.LockSession
import kotlinx.coroutines.channels.ProducerScope
import logging.Logger2

/**
 * 内部: encodeBlockListRFID 的通道协程体，失败时发送失败结果，最后关闭通道
 * @param request 锁会话;
 * @param text 传给 buildEncoding 的第一个字符串参数;
 * @param payload 传给 buildEncoding 的字节数组;
 * @param name 传给 buildEncoding 的第二个字符串参数;
 * @param count 传给 buildEncoding 的整数参数;
 */
internal suspend fun ProducerScope<Any?>.encodeChannelLambda(request: LockSession, text: String?, payload: ByteArray?, name: String?, count: Int) {
    val result: Result<Any?> = request.blePeripheral.runOperation {
        // Here this is the peripheral; the labelled this passes the producer.
        encodeAwaitLambda(scope = this, cardSource = this@encodeChannelLambda, request = request, text = text, payload = payload, name = name, count = count)
    }.mapCatching { (it as Result<*>).getOrThrow() } // the collector resumes with the encoding's own Result
    // Only a mapped failure is sent; on success nothing is sent here.
    ErrorMapper.mapResultToDKError(result).exceptionOrNull()?.let { ex ->
        Logger2.forest.log("encodeBlockListRFID, failed: $ex")
        this@encodeChannelLambda.channel.send(element = Result.failure<Any?>(exception = ex))
    }
    // Runs on both paths, after any failure is sent, so receivers always see the end.
    this@encodeChannelLambda.channel.close()
    this@encodeChannelLambda.close()
}
