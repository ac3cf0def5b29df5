package app.ble.lock

import ble.uuid.BleCharacteristic
import crypto.keys.SecureStorage
import logging.Logger2
import app.ble.session.SecureBlePeripheral
import app.secure.store.RequestChallengeLambda
import app.secure.store.SendChallengeLambda
import app.secure.store.VerifyChallengeLambda

class BleCardChannel(
    private val blePeripheral: SecureBlePeripheral,
    val indicationCharacteristic: BleCharacteristic,
    val writeCharacteristic: BleCharacteristic,
    private val commandBuilder: CommandBuilder
): SecureStorage<String> {

    /**
     * Each exchange builds its frame first. It then runs that frame as a peripheral operation,
     * bound to the operation by partial.
     */
    override suspend fun exchangeChallenge(challenge: String) =
        commandBuilder::sendChallenge.partial(challenge)()
            .run { blePeripheral.launchOperation(::SendChallengeLambda.partial(this)) }

    override suspend fun exchangeSignature(signature: String) =
        commandBuilder::sendSignature.partial(signature)()
            .run { blePeripheral.launchOperation(::VerifyChallengeLambda.partial(this)) }

    /**
     * clear sends a challenge request. A failure is only logged here.
     */
    override suspend fun clear(): Any? =
        commandBuilder.requestChallenge()
            .run {
                blePeripheral.launchOperation(::RequestChallengeLambda.partial(this))
                    .onFailure { Logger2.debug("Get random challenge failed, $it") }
            }


}
