package channelstate

/** The steps of opening a secure channel with a lock, in the order SecureChannelEstablishment reports them. */
sealed interface SecureChannelStep

/** The app's key and salt are being signed by the cloud. */
data object SigningSalt : SecureChannelStep

/** The signed key and salt go to the lock, which answers with its own. */
data object ExchangingKeyAndSalt : SecureChannelStep

/** The cloud checks the lock's signature of its key and salt. */
data object VerifyingSignature : SecureChannelStep

/** The session keys are derived from the ECDH secret and both salts. */
data object CalculatingDecryptionKey : SecureChannelStep

/** The session keys are stored: the channel is open. */
data object ChannelEstablished : SecureChannelStep
