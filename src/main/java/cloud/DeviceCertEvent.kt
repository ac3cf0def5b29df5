package cloud

import app.handshake.HandshakeState

/** The lock certificate check's progress (DeviceCertSync): the handshake state of each step. */
sealed class DeviceCertEvent(private val state: HandshakeState?) {
    fun handshakeState(): HandshakeState? = state

    data object Started : DeviceCertEvent(HandshakeState.GettingDeviceCert)

    data object CertRead : DeviceCertEvent(HandshakeState.VerifyingDeviceCert)

    data object Success : DeviceCertEvent(null)
}
