package unnamed

/**
 * The position of a chip in a lock, keyed as in the lock capabilities' chipSets map.
 */
enum class ChipsetIndex(val key: String) {
    PRIMARY("primary"),
    SECONDARY("secondary"),
    TERTIARY("tertiary"),
}
