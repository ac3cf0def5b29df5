package commands

/** The mutual-authentication commands that the app writes to a lock. */
interface AuthCommandBuilder {
    fun sendSignature(answer: String): ByteArray
    fun sendChallenge(challenge: String): ByteArray
    fun requestCert(): ByteArray
    fun lockAuthenticated(): ByteArray
    fun requestChallenge(): ByteArray
}
