package app.state

import app.rfid2.RfidCardCoder

/**
 * What RFID card encoding needs: the cloud's card coder.
 */
interface RfidConfiguration {
    val rfidAuthenticator: RfidCardCoder
}
