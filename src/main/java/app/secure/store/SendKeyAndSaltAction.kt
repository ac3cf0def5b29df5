package app.secure.store

import app.ble.lock.KeyAndSaltParser
import app.ble.lock.KeyAndSaltSender
import app.ble.session.PeripheralChannel
import app.ble.session.transmit
import crypto.keys.KeyMaterial
import u3.DataError

/**
 * KeyAndSaltSender's exchange in the queue's turn: writes the key-and-salt frame and reads the
 * lock's own key, salt and signature from its indication.
 */
class SendKeyAndSaltAction(
    private val sender: KeyAndSaltSender,
    private val frame: ByteArray,
) : suspend (PeripheralChannel) -> Result<KeyMaterial> {
    override suspend fun invoke(channel: PeripheralChannel): Result<KeyMaterial> =
        channel.transmit(sender.indicationCharacteristic, sender.writeCharacteristic, frame, "BleOperation.SendKeyAndSalt.name")
            .mapCatching { KeyAndSaltParser.parse(it) ?: throw DataError.create("KeyAndSalt", it) }
}
