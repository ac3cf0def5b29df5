package app.ble.lock

import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import java.util.Base64

/**
 * An RFID card's access code from the cloud, split for the lock's encode-card commands: the card
 * data (sent in chunks of [CHUNK_SIZE], as `CommandBuilder.createEncodeCardCommands` cuts them) and
 * the signature that closes the write. The access code's layout is this project's own, as no file
 * gives one: the card data in Base64, a '.', then the digital signature.
 */
class CardEncoder(private val accessCode: String, val cardType: RFIDCardType) {
    var bytes: ByteArray = ByteArray(0)
        private set
    var blockCount: Int = 0
        private set
    var digitalSignature: String = ""
        private set

    /** Decodes the access code; throws IllegalArgumentException when it is not of that layout. */
    fun encode(): CardEncoder {
        val separator = accessCode.indexOf('.')
        require(separator > 0 && separator < accessCode.length - 1) { "Malformed RFID access code" }
        bytes = Base64.getDecoder().decode(accessCode.substring(0, separator))
        require(bytes.isNotEmpty()) { "Empty RFID card data" }
        digitalSignature = accessCode.substring(separator + 1)
        blockCount = (bytes.size + CHUNK_SIZE - 1) / CHUNK_SIZE
        return this
    }

    companion object {
        const val CHUNK_SIZE = 220
    }
}
