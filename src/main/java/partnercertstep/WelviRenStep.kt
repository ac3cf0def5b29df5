package partnercertstep

/** The steps of handing a lock its partner certificate (WelviRen), as WelviRenVerifier reports them. */
sealed interface WelviRenStep

/** The partner certificate is being fetched from the cloud. */
data object WelviRenStarted : WelviRenStep

/** The cloud gave the certificate; the lock is checking it. */
data object WelviRenReceived : WelviRenStep

/** The lock accepted the certificate. */
data object WelviRenVerified : WelviRenStep
