/*
 * Runs the lock's challenge-response steps over BLE. Each method first encodes its input into a
 * command frame with CommandBuilder. It then runs the matching peripheral operation inside
 * blePeripheral.launchOperation, passing this channel and that frame. exchangeChallenge and
 * exchangeSignature take base64 text, while clear takes no input and asks the lock for a new
 * challenge.
 */
package app.ble.lock

import ble.uuid.BleCharacteristic
import crypto.keys.SecureStorage
import logging.Logger2
import app.ble.session.SecureBlePeripheral
import app.secure.store.requestChallengeLambda
import app.secure.store.sendChallengeLambda
import app.secure.store.verifyChallengeLambda

class BleCardChannel(
    private val blePeripheral: SecureBlePeripheral,
    val indicationCharacteristic: BleCharacteristic,
    val writeCharacteristic: BleCharacteristic,
    private val commandBuilder: CommandBuilder
): SecureStorage<String> {

    override suspend fun exchangeChallenge(challenge: String) =
        commandBuilder.sendChallenge(challenge)
            .let { frame -> blePeripheral.launchOperation { blePeripheral.sendChallengeLambda(this@BleCardChannel, frame) } }

    override suspend fun exchangeSignature(signature: String) =
        commandBuilder.sendSignature(signature)
            .let { frame -> blePeripheral.launchOperation { blePeripheral.verifyChallengeLambda(this@BleCardChannel, frame) } }

    /**
     * Only a failure is logged; the Result is returned exactly as launchOperation produced it.
     */
    override suspend fun clear(): Result<String> =
        commandBuilder.requestChallenge()
            .let { frame ->
                blePeripheral.launchOperation { blePeripheral.requestChallengeLambda(this@BleCardChannel, frame) }
                    .onFailure { Logger2.debug("Get random challenge failed, $it") }
            }


}
