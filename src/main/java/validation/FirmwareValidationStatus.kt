package validation

/**
 * The lock's own check of its firmware bundle, as the byte that it reports: 1 when the bundle is
 * valid. Any byte that matches no entry is read as INVALID.
 */
enum class FirmwareValidationStatus(val code: UByte) {
    VALID(1u),
    INVALID(0u),
}
