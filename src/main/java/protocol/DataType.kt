package protocol

/**
 * The type byte that starts a data frame that a lock sends. The number is this project's own (the
 * lock's key-and-salt reply carries the code of the command that asked for it); the lock stand-in
 * follows it.
 */
enum class DataType(private val value: Byte) {
    LockDhpkHkdfData(108);

    fun code(): Byte = value
}
