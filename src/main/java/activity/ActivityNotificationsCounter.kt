package activity

/**
 * The unseen-activity counts behind the activity tabs' badges, one set per account or unit key:
 * door access (the calls tab), visitor log (PeltaLin, also named DorneLor), messages and missed
 * calls. [MissedCountStoreImpl] keeps them in shared preferences.
 *
 * Callers reach the same counts under several names; each pair of names answers with the other,
 * so an implementation gives one of each pair.
 */
interface ActivityNotificationsCounter {
    fun getMissedAccessCount(accountKey: String?): Int
    fun incrementMissedAccessCount(accountKey: String?): Unit = incrementMissedAccess(accountKey)
    fun incrementMissedAccess(key: String?): Unit = incrementMissedAccessCount(key)
    fun resetMissedAccessCount(accountKey: String?): Unit = resetMissedAccess(accountKey)
    fun resetMissedAccess(canonicalId: String?): Unit = resetMissedAccessCount(canonicalId)

    fun getMissedPeltaLinCount(accountKey: String?): Int = getMissedDorneLorCount(accountKey)
    fun getMissedDorneLorCount(canonicalId: String?): Int = getMissedPeltaLinCount(canonicalId)
    fun incrementMissedPeltaLinCount(accountKey: String?): Unit = incrementMissedDorneLor(accountKey)
    fun incrementMissedDorneLor(key: String?): Unit = incrementMissedPeltaLinCount(key)
    fun resetMissedPeltaLinCount(accountKey: String?): Unit = resetMissedDorneLor(accountKey)
    fun resetMissedDorneLor(canonicalId: String?): Unit = resetMissedPeltaLinCount(canonicalId)

    fun getMissedMessagesCount(accountKey: String?): Int
    fun incrementMissedMessagesCount(accountKey: String?): Unit = incrementMissedMessages(accountKey)
    fun incrementMissedMessages(key: String?): Unit = incrementMissedMessagesCount(key)
    fun resetMissedMessagesCount(accountKey: String?): Unit = resetMissedMessages(accountKey)
    fun resetMissedMessages(canonicalId: String?): Unit = resetMissedMessagesCount(canonicalId)

    fun getMissedCallsCount(accountKey: String?): Int
    fun incrementMissedCallsCount(accountKey: String?): Unit = incrementMissedCalls(accountKey)
    fun incrementMissedCalls(key: String?): Unit = incrementMissedCallsCount(key)
    fun resetMissedCallsCount(accountKey: String?): Unit = resetMissedCalls(accountKey)
    fun resetMissedCalls(key: String?): Unit = resetMissedCallsCount(key)

    // The tab screen's names.
    fun getCallCount(key: String?): Int = getMissedAccessCount(key)
    fun getMessageCount(key: String?): Int = getMissedMessagesCount(key)
    fun getMissedCallCount(key: String?): Int = getMissedCallsCount(key)
    fun getPeltaLinCount(key: String?): Int = getMissedPeltaLinCount(key)
    fun clearCalls(key: String?): Unit = resetMissedAccessCount(key)
    fun clearMessages(key: String?): Unit = resetMissedMessagesCount(key)
    fun clearMissedCalls(key: String?): Unit = resetMissedCallsCount(key)
    fun clearDorneLor(key: String?): Unit = resetMissedPeltaLinCount(key)

    // The notification resolvers' names: a door opened from a call counts as access.
    fun onMissedCall(unitId: String?): Unit = incrementMissedCallsCount(unitId)
    fun onDoorOpened(unitId: String?): Unit = incrementMissedAccessCount(unitId)
    fun incrementDoorRelease(unitId: String?): Unit = incrementMissedAccessCount(unitId)
    fun incrementMessage(unitId: String?): Unit = incrementMissedMessagesCount(unitId)
    fun incrementPeltaLin(unitId: String?): Unit = incrementMissedPeltaLinCount(unitId)

    // The legacy intercom's names, for the counts kept without a key.
    fun getMissedCallCount(): Int = getMissedCallsCount(null)
    fun getNewVisitCount(): Int = getMissedPeltaLinCount(null)
    fun getNewMessageCount(): Int = getMissedMessagesCount(null)
    fun resetMissedCalls(): Unit = resetMissedCallsCount(null)
    fun resetNewVisits(): Unit = resetMissedPeltaLinCount(null)
    fun resetNewMessages(): Unit = resetMissedMessagesCount(null)
}
