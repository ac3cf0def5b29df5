/*
 * Requests the device certificate over BLE. It writes the request command, gives transmit an
 * IndicationMerger to combine the indicated reply chunks, and parses the merged bytes into a
 * DeviceCertParser.
 */
package ble.auth

import app.ble.session.BleOperationQueue
import app.ble.session.transmit
import ble.operation.CertificateOperation
import ble.uuid.BleCharacteristic
import certificate.DeviceCertParser

/**
 * Certificate request implementation.
 */
internal class CertificateStep(
  private val blePeripheral: BleOperationQueue,
  private val writeCharacteristic: BleCharacteristic,
  private val indicationCharacteristic: BleCharacteristic,
  private val commandBuilder: CommandBuilder
) : CertificateOperation {

  /**
   * A new merger and parser are made on each call, so no state carries between requests. A failed
   * Result passes through map unchanged, but an exception thrown by parseCertificates is rethrown
   * by map.
   */
  override suspend fun requestCertificate() =
    blePeripheral.transmit(
        indicationCharacteristic = indicationCharacteristic,
        writeCharacteristic = writeCharacteristic,
        bytes = commandBuilder.requestCert(),
        id = "BleOperation.RequestCertificate.name",
        indicationMerger = IndicationMerger()
      )
      .map { DeviceCertParser().apply { parseCertificates(it) } }
}
