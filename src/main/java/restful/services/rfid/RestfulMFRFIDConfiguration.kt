/*
 * Supplies an RfidConfiguration whose authenticator is one MFEncodeRFIDCardAuthenticator, built
 * once over the given cloud module.
 */
package restful.services.rfid

import app.rfid2.RfidCardCoder
import app.state.RfidConfiguration
import restful.modules.rfid.RestfulRFIDCloudModule

class RestfulMFRFIDConfiguration(
    rfidCloudModule: RestfulRFIDCloudModule,
    ) : RfidConfiguration {

    override val rfidAuthenticator: RfidCardCoder = MFEncodeRFIDCardAuthenticator(
        rfidCloudModule = rfidCloudModule
    )
}
