package cloud

import mutualauth.MutualAuthChallenger

/** The cloud's side of a lock's challenge exchange, under the name that the handshake steps give it. */
typealias CloudChallengeFactory = MutualAuthChallenger
