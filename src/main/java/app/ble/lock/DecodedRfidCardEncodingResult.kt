/*
 * Parses and checks the lock's 35-byte reply to a card-encoding command at construction, and
 * throws a BLE error from ErrorFactory if the size, type byte or length byte is wrong. The status
 * byte is decoded into status. Only on SUCCESS are the card UID and partner card id read from
 * fixed offsets, replacing the values passed in. toEncodingResult then maps these fields onto
 * RfidCardEncodingResult.
 */
package app.ble.lock

import bleerror.DecodingBleError
import card.BleCardEncodingStatus
import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus
import errors.DataSizeError
import errors.DataTypeError
import app.error3.ErrorFactory
import logging.Logger2
import pairs.PairByteCodec
import x0.RfidCardEncodingResult

class DecodedRfidCardEncodingResult(
    val data: ByteArray,
    var status: BleCardEncodingStatus? = null,
    var cardUid: String? = null,
    var partnerCardId: String? = null
) {


    /**
     * init runs after the constructor properties are set, so whatever validate assigns replaces
     * the values passed in.
     */
    init {
        validate()
    }

    private fun validate() {
        // The size check runs first so the reads of indices 0 through 34 below stay in bounds;
        // longer arrays pass, and their extra bytes are ignored.
        if (data.size < 35) {
            throw ErrorFactory.createBleError(
                errorCode = DecodingBleError.DEFAULT_CODE,
                errorType = DataSizeError.LENGTH,
                message = "DecodedUniteBleRFIDCardEncodingResult: Insufficient data length for the data array",
                expected = 35,
                actual = data.size
            )
        }

        val responseType = 0x3F

        if (data[0] != responseType.toByte()) {
            val dataTypeErrorMessage =
                "DecodedUniteBleRFIDCardEncodingResult: Unexpected type for the data array, expected $responseType, found ${PairByteCodec.byteToString(PairByteCodec.decodeByte(data[0]))}"
            throw ErrorFactory.createBleError(
                errorCode = DecodingBleError.DEFAULT_CODE,
                errorType = DataTypeError.TYPE,
                message = dataTypeErrorMessage,
            )
        }

        // 0x21 is 33: the 35-byte total less the type and length bytes.
        val responseLength = 0x21

        if (data[1] != responseLength.toByte()) {
            val dataSizeErrorMessage =
                "DecodedUniteBleRFIDCardEncodingResult: Unexpected data size for the data array, expected $responseLength, found ${PairByteCodec.byteToString(PairByteCodec.decodeByte(data[1]))}"
            // expected/actual describe the length of the whole array
            throw ErrorFactory.createBleError(
                errorCode = DecodingBleError.DEFAULT_CODE,
                errorType = DataSizeError.LENGTH,
                message = dataSizeErrorMessage,
                expected = 35,
                actual = data.size
            )
        }
        val cardTntEncodingStatus = PairByteCodec.decodeByte(data[2])
        status = BleCardEncodingStatus.fromCode(cardTntEncodingStatus)
        status.run {
            when (status) {

                BleCardEncodingStatus.SUCCESS -> {

                    // Bytes 3 to 10 become 16 uppercase hex characters; for any status other than
                    // SUCCESS, cardUid and partnerCardId keep their constructor values.
                    cardUid = joinHexBytes(data.slice(3 until 11))
                    Logger2.verbose("RFID Card encoding status - cardUID ${cardUid ?: ""}")

                    partnerCardId = joinHexBytes(data.slice(11 until 27))
                    // The 16 bytes give 32 hex digits, and leading zeros are harmless, so a value
                    // ending in 0102 gives "258". A nonzero byte among 11 to 18, or byte 19 at
                    // 0x80 or above, overflows Long and yields "0".
                    partnerCardId = partnerCardId.let {
                        // Parse the hex string and keep its decimal form
                        val numericalCardData = it?.toLongOrNull(16) ?: 0L
                        numericalCardData.toString()
                    }
                    Logger2.verbose("RFID Card encoding status - accessCardReaderData ${partnerCardId ?: ""}")

                    // Bytes 27 to 34 are only logged and are kept in no field.
                    val printedNumber =
                        joinHexBytes(data.slice(27 until 35))

                    Logger2.verbose("RFID Card encoding status - printedNumber $printedNumber")
                }

                else -> {

                }
            }
        }
    }

    /**
     * The when covers every BleCardEncodingStatus value plus null, so adding a status value needs
     * a new branch here before this compiles.
     */
    fun toEncodingResult(): RfidCardEncodingResult =
        RfidCardEncodingResult(
            status = when (status) {
                BleCardEncodingStatus.READY -> RFIDCardEncodingStatus.READY
                BleCardEncodingStatus.SUCCESS -> RFIDCardEncodingStatus.SUCCESS
                BleCardEncodingStatus.TIMEOUT_ERROR -> RFIDCardEncodingStatus.TIMEOUT_ERROR
                null -> null
            },
            cardUid = cardUid,
            partnerCardId = partnerCardId,
        )


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DecodedRfidCardEncodingResult) return false

        if (!data.contentEquals(other.data)) return false
        if (status != other.status) return false
        if (cardUid != other.cardUid) return false
        if (partnerCardId != other.partnerCardId) return false

        return true
    }

    /**
     * The hash uses the array's content and the mutable fields, so changing status, cardUid or
     * partnerCardId after putting the object in a hash set changes its hash.
     */
    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (cardUid?.hashCode() ?: 0)
        result = 31 * result + (partnerCardId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "DecodedUniteBleRFIDCardEncodingResult(" +
            "data=${data.contentToString()}, " +
            "bleCardEncodingStatus=$status, " +
            "bleCardUID=$cardUid, " +
            "blePartnerCardId=$partnerCardId)"

    companion object {
        /**
         * For a Byte, %02X prints the unsigned value, so -1 gives "FF" and 10 gives "0A".
         */
        fun Byte.toHex(): CharSequence = "%02X".format(this)

        private fun joinHexBytes(bytes: List<Byte>) =
            bytes.joinToString(separator = "") { byte ->
                byte.toHex()
            }
    }
}
