package app.secure.store

import app.ble.lock.EventLogReader
import app.ble.session.SecureBlePeripheral
import app.lock.toLockHandler
import commands.ReadEventLogCommand
import eventlog.EventType

/** The record that ends a lock's event log read: the end marker type with no data. */
private val END_MARKER = byteArrayOf(EventType.EndOfEvent.code.toByte(), 0)

/**
 * The event log read that [EventLogReader.readEventLogRange] runs in its turn of the lock's queue
 * (on the opened secure channel): asks the lock for the entries [from]..[to], reads the event log
 * characteristic until the end marker or the entry [to], and parses what it read for the lock's model.
 */
fun ReadEventLogAction(from: Int, to: Int, reader: EventLogReader): suspend SecureBlePeripheral.() -> List<Any> = {
    val request = ReadEventLogCommand(from, to)
    sendEncryptedCommand({ secureChannelEncryptor.encrypt(id, request.encode()) }, writeCharacteristic).getOrThrow()
    val read = reader.readUntilEndMarkerOrDoneWithRetries(0, mutableListOf(), END_MARKER, to - from + 1, to).getOrThrow()
    reader.model.toLockHandler(read.toByteArray()).events
}
