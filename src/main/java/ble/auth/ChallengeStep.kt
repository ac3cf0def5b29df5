/*
 * Carries the challenge exchange over BLE. requestChallenge and sendChallenge write a command and
 * turn the indicated reply into a string. sendResponse writes a signature command without using
 * the indication characteristic.
 */
package ble.auth

import app.ble.session.BleOperationQueue
import app.ble.session.transmit
import ble.operation.ChallengeOperation
import ble.uuid.BleCharacteristic

/**
 * Challenge implementation: transmits challenge requests and responses through queue.
 *
 * @property blePeripheral handle to transmit on
 * @property indicationCharacteristic characteristic used for indications
 * @property writeCharacteristic characteristic used for writes
 * @property commandBuilder command builder
 */
internal class ChallengeStep(
  private val blePeripheral: BleOperationQueue,
  private val indicationCharacteristic: BleCharacteristic,
  private val writeCharacteristic: BleCharacteristic,
  private val commandBuilder: CommandBuilder
) : ChallengeOperation {

  /**
   * The reply bytes go into a new DeviceSignatureBuilder, and the text of its signatureBuilder is
   * returned. No indicationMerger is passed here, so whatever default transmit has applies.
   */
  override suspend fun sendChallenge(value: String): Result<String> =
    blePeripheral
      .transmit(
        indicationCharacteristic = indicationCharacteristic,
        writeCharacteristic = writeCharacteristic,
        bytes = commandBuilder.sendChallenge(value),
        id = "BleOperation.SendChallenge.name"
      )
      .map { DeviceSignatureBuilder().apply { appendSignature(it) }.signatureBuilder.toString() }

  /**
   * Writes the signature command bytes directly to the write characteristic through
   * sendBytesManually, the same path authentication uses.
   */
  override suspend fun sendResponse(value: String) =
    blePeripheral.sendBytesManually(
      bytes = commandBuilder.sendSignature(value),
      valueCharacteristic = writeCharacteristic
    )

  /**
   * Each call parses the reply with a new DeviceChallengeParser and returns its buffer as text.
   * Exceptions from parsing are rethrown by map rather than turned into a failure.
   */
  override suspend fun requestChallenge() =
    blePeripheral
      .transmit(
        indicationCharacteristic = indicationCharacteristic,
        writeCharacteristic = writeCharacteristic,
        bytes = commandBuilder.requestChallenge(),
        id = "BleOperation.RequestChallenge.name"
      )
      .map { DeviceChallengeParser().apply { parseChallenge(it) }.buffer.toString() }
}
