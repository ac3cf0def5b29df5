package steps

/** A step of the Halo and Aura locks' challenges, as the Unite lock's challenge steps report theirs. */
typealias StepStatus = challenge.ChallengeStepResult
