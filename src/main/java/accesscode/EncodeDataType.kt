package accesscode

/**
 * The data type byte of an encode-card chunk (RFIDEncodeCardChunk): the lock writes the chunk's
 * bytes to the card region that the type names. The number is this project's own, which the lock
 * stand-in follows.
 */
enum class EncodeDataType(val code: Byte) {
    CARD_DATA(0x01),
}

/** The chunk type of the Alt encode commands: the same types. */
typealias EncodeDataTypeAlt = EncodeDataType

/** The callers' name of an encode-card chunk. */
internal typealias EncodedCardChunk = RFIDEncodeCardChunk
