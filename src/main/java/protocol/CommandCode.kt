package protocol

/**
 * The first byte of a command frame that the app writes to a lock. The codes that the senders
 * write out as numbers (98, 99, 107, 108) are the same ones here; the others are this project's
 * numbering, which the lock stand-in follows.
 */
enum class CommandCode(val code: Byte) {
    EncodeCard(0x10),
    WriteAccessCodePage(0x11),
    RequestCert(96),
    RequestChallenge(97),
    SendChallenge(98),
    SendSignature(99),
    LockAuthenticated(100),
    SendCloudCert(107),
    SendKeyAndSalt(108),
    OpenSecureChannel(109),
    SetTime(110),
    ReadEventLog(111),
}
