package accesscodes

/** The access code that an event log entry names, if any. */
interface AccessCodeUuidHolder {
    val accessCodeUuid: String?
}
