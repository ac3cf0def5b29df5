package security

/** The mutual authentication's challenger, under the name that the access code synchronizer gives it. */
typealias Challenger = mutualauth.MutualAuthChallenger
