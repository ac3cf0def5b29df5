package commands

/** The encrypted commands that write a card's data to an RFID card through a lock. */
interface EncodeCommandBuilder {
    fun createEncodeCardCommands(
        deviceId: String,
        data: ByteArray,
        digitalSignature: String,
        cmdCount: Int
    ): ArrayList<(() -> ByteArray)>
}
