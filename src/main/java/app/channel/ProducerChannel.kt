package app.channel

/** The producer scope of a channel flow, under the name that the encoding steps cast to. */
typealias ProducerChannel = kotlinx.coroutines.channels.ProducerScope<Any?>
