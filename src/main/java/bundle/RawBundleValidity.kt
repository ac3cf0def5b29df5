package bundle

/**
 * The bundle-validity byte of a V2 system-info frame. The codes are this project's numbering, which
 * the lock stand-in follows.
 */
enum class RawBundleValidity(val value: UByte) {
    VALID(1u),
    INVALID(0u),
}
