package x0

import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus

/** The outcome of encoding an RFID card, read through the holders below. */
interface EncodeOutcome

interface StatusHolder {
    fun status(): RFIDCardEncodingStatus?
}

interface CardIdHolder {
    fun cardUid(): String?
}

interface PartnerIdHolder {
    fun partnerCardId(): String?
}
