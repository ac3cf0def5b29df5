/*
 * Names each step of a device handshake as a singleton state, listed in declaration order from
 * Connecting through certificate checks, challenge solving, key and salt exchange and key
 * synchronization to SettingAsAuthenticated and Disconnecting. Since each state is an object,
 * states compare by identity and carry no data.
 */
package app.handshake

/**
 * Sealed, so every subtype is one of the objects below, and a when over HandshakeState can be
 * exhaustive without an else branch. Each toString override returns the object's own name.
 */
sealed class HandshakeState {
    data object Connecting : HandshakeState() {
        override fun toString() = "Connecting"
    }
    data object GettingWelviRen : HandshakeState() {
        override fun toString() = "GettingWelviRen"
    }
    data object VerifyingWelviRen : HandshakeState() {
        override fun toString() = "VerifyingWelviRen"
    }
    data object GettingDeviceCert : HandshakeState() {
        override fun toString() = "GettingDeviceCert"
    }
    data object VerifyingDeviceCert : HandshakeState() {
        override fun toString() = "VerifyingDeviceCert"
    }
    data object SigningKeyAndSalt : HandshakeState() {
        override fun toString() = "SigningKeyAndSalt"
    }
    data object GettingDeviceChallenge : HandshakeState() {
        override fun toString() = "GettingDeviceChallenge"
    }
    data object SolvingDeviceChallenge : HandshakeState() {
        override fun toString() = "SolvingDeviceChallenge"
    }
    data object VerifyingKeyAndSalt : HandshakeState() {
        override fun toString() = "VerifyingKeyAndSalt"
    }
    data object GettingChallengerChallenge : HandshakeState() {
        override fun toString() = "GettingChallengerChallenge"
    }
    data object SolvingChallengerChallenge : HandshakeState() {
        override fun toString() = "SolvingChallengerChallenge"
    }
    data object ExchangingKeyAndSalt : HandshakeState() {
        override fun toString() = "ExchangingKeyAndSalt"
    }
    data object SynchronizingKey : HandshakeState() {
        override fun toString() = "SynchronizingKey"
    }
    data object SynchronizedKey : HandshakeState() {
        override fun toString() = "SynchronizedKey"
    }
    data object ValidatingDeviceChallengeAnswer : HandshakeState() {
        override fun toString() = "ValidatingDeviceChallengeAnswer"
    }
    data object ValidatingChallengerChallengeAnswer : HandshakeState() {
        override fun toString() = "ValidatingChallengerChallengeAnswer"
    }
    data object SettingAsAuthenticated : HandshakeState() {
        override fun toString() = "SettingAsAuthenticated"
    }
    data object Disconnecting : HandshakeState() {
        override fun toString() = "Disconnecting"
    }

    /**
     * This state names a latch step rather than a connection or key phase. A when over
     * HandshakeState must still handle it to stay exhaustive.
     */
    data object StartEnableLatch : HandshakeState() {
        override fun toString() = "StartEnableLatch"
    }
}
