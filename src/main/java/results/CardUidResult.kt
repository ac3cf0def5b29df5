package results

/** An encode answer that gives the UID of the card that the lock encoded. */
interface CardUidResult {
    val cardUid: String?
}
