package encoding

/**
 * What a lock answers while it encodes an RFID card, as decoded from its indication; the answers
 * that carry a status, the card UID or the partner card id give them as [results.StatusResult],
 * [results.CardUidResult] and [results.PartnerIdResult].
 */
interface EncodeResult
