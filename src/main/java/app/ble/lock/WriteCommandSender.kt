package app.ble.lock

import app.ble.session.SecureBlePeripheral
import app.ble.session.transmit
import ble.auth.IndicationMerger
import ble.uuid.BleCharacteristic
import certificate.DeviceCertParser

/** Reads the Unite lock's certificate chain (the lock's cert controller), as the Halo locks' CertificateStep does. */
class WriteCommandSender(
    private val blePeripheral: SecureBlePeripheral,
    private val writeCharacteristic: BleCharacteristic,
    private val indicationCharacteristic: BleCharacteristic,
    private val commandBuilder: CommandBuilder,
) {
    /** The certificate request's answer ends with an ACK chunk; it is parsed into the lock's certificates. */
    suspend fun readCertificate(): Result<Any?> =
        blePeripheral.transmit(
            indicationCharacteristic = indicationCharacteristic,
            writeCharacteristic = writeCharacteristic,
            bytes = commandBuilder.requestCert(),
            id = "BleOperation.RequestCertificate.name",
            indicationMerger = IndicationMerger(),
        ).map { DeviceCertParser().apply { parseCertificates(it) } }
}
