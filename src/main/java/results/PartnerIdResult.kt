package results

/** An encode answer that gives the partner's id of the encoded card. */
interface PartnerIdResult {
    val partnerCardId: String?
}
