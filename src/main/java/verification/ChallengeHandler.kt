package verification

import security.Challenger

/** The mutual authentication's challenge step, as the access code synchronizer hands it out. */
class ChallengeHandler(val challenger: Challenger)
