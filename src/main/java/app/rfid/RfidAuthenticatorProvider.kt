/*
 * Supplies the RFID configuration with one authenticator, built at construction and returned on
 * every read of rfidAuthenticator.
 */
package app.rfid

import app.rfid.cloud.RfidCloudModule
import app.rfid2.RfidCardCoder
import app.state.RfidConfiguration

class RfidAuthenticatorProvider(
    rfidCloudModule: RfidCloudModule
) : RfidConfiguration {

    @JvmField
    val authenticator = RfidAuthenticatorImpl(rfidCloudModule)

    override val rfidAuthenticator: RfidCardCoder get() = authenticator
}
