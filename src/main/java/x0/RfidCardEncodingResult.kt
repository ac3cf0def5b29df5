package x0

import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus

/**
 * Fields are private and nullable, so callers read them only through the holder interfaces and
 * must handle null.
 */
data class RfidCardEncodingResult(
    private val status: RFIDCardEncodingStatus?,
    private val cardUid: String?,
    private val partnerCardId: String?
): EncodeOutcome , StatusHolder, CardIdHolder, PartnerIdHolder {

    override fun status(): RFIDCardEncodingStatus? {
        return status
    }

    override fun cardUid(): String? {
        return cardUid
    }

    override fun partnerCardId(): String? {
        return partnerCardId
    }

    /**
     * The log label and field names differ from this class's own names.
     */
    override fun toString(): String =
        "ImmutableUniteRFIDCardEncodingResult(cardEncodingStatus=$status, cardUID=$cardUid, partnerCardId=$partnerCardId)"

}
