package integrity

/**
 * One check of the device's integrity that [IntegrityChecker] runs. An implementation gives its
 * result under either name; each name answers with the other's result.
 */
interface IntegrityCheck {
    val name: String

    fun isCompromised(): Boolean = isDeviceCompromised()

    fun isDeviceCompromised(): Boolean = isCompromised()
}
