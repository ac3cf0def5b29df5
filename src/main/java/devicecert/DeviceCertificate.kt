package devicecert

/**
 * A certificate that a lock presents, as the payload that the cloud verifies.
 */
fun interface DeviceCertificate {
    fun payload(): String
}
