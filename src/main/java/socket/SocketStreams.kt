/*
 * Adapts sockets into a DuplexStream whose source and sink are buffered.
 */
package socket

import java.io.IOException
import java.net.Socket
import mr.asStreamSocket
import mr.buffer

@Throws(IOException::class)
fun duplexOf(socket: Socket): DuplexStream = wrapDuplex(socket.asStreamSocket())

fun wrapDuplex(socket: mr.Socket): DuplexStream = object : DuplexStream {
    // Both buffers are built once with the object and shared by every later read or write.
    override val source = socket.source.buffer()
    override val sink = socket.sink.buffer()
    override fun cancel() = socket.cancel()
}
