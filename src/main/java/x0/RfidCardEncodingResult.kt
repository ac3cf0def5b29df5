package x0

import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus
import encoding.EncodeResult
import results.CardUidResult
import results.PartnerIdResult
import results.StatusResult

/**
 * Fields are nullable, so callers must handle null; the encode collectors read them through the
 * holder interfaces or as the encode answer's results.
 */
data class RfidCardEncodingResult(
    override val status: RFIDCardEncodingStatus?,
    override val cardUid: String?,
    override val partnerCardId: String?
): EncodeOutcome , StatusHolder, CardIdHolder, PartnerIdHolder, EncodeResult, StatusResult, CardUidResult, PartnerIdResult {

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
