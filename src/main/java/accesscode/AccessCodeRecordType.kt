package accesscode

import schedule.AccessSchedule2

/**
 * An access code record of a lock's page: whether it is enabled, when it gives access, its id, the
 * NFC/RFID credential it carries, the user type and the card technology.
 */
internal interface AccessCodeRecordType {
    val enabled: Boolean
    val schedule: AccessSchedule2
    val accessCodeId: Long
    val nfcRfidCredential: UniteAuthHandler?
    val userType: UniteAccessUserType
    val cardTechnology: CardTechnology
}
