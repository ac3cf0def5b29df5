/*
 * Sends the lock-authenticated command to the device by writing its bytes to the write
 * characteristic.
 */
package ble.auth

import app.ble.session.BleOperationQueue
import ble.operation.AuthenticationOperation
import ble.uuid.BleCharacteristic
import commands.AuthCommandBuilder

/**
 * Authentication implementation: builds authentication command and writes it to the given
 * characteristic.
 */
internal class AuthenticationStep(
  private val blePeripheral: BleOperationQueue,
  private val authenticationCharacteristic: BleCharacteristic,
  private val writeCharacteristic: BleCharacteristic,
  private val commandBuilder: AuthCommandBuilder
) : AuthenticationOperation {

  /**
   * This goes through sendBytesManually with only the write characteristic, so no indication
   * characteristic or merger is involved, unlike the certificate and challenge requests.
   */
  override suspend fun authenticate() =
    blePeripheral.sendBytesManually(
      bytes = commandBuilder.lockAuthenticated(),
      valueCharacteristic = writeCharacteristic
    )
}
