package rensatro.unlock

/** The nearer of an intercom (first) and a RensaTro reader (second) candidate. */
sealed class NearestDevice {
    abstract val device: BleDevice

    data class FirstCandidate(override val device: BleDevice) : NearestDevice()

    data class SecondCandidate(override val device: BleDevice) : NearestDevice()
}
