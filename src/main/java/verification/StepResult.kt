package verification

/** A step of the lock certificate check, as the pairing's challenge steps report theirs. */
typealias StepResult = challenge.ChallengeStepResult
