package unnamed

/**
 * A chip of a lock, named as the lock capabilities (chipSets) and the firmware update check name it.
 */
enum class Chipset(val chipsetName: String) {
    DLG("DLG"),
    YALE("YALE"),
    SECONDARY("SECONDARY"),
    YALE_ST1("YALE_ST1"),
    YALE_ST2("YALE_ST2"),
    HOST_CPU("HOST_CPU"),
    MATTER("MATTER"),
}
