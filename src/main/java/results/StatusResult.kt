package results

import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus

/** An encode answer that gives the card encoding's status. */
interface StatusResult {
    val status: RFIDCardEncodingStatus?
}
