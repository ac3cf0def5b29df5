package lock

/**
 * The steps of a challenge exchange between the cloud and a lock, as the syncs report them.
 */
enum class AccountEvent {
    Started,
    ChallengeReceived,
    ChallengeAnswered,
    Success,
}
