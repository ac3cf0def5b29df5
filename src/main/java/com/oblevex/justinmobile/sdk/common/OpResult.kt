package com.oblevex.justinmobile.sdk.common

/** The lock's one-byte answer to an operation, sorted into the groups that the SDK acts on. */
object OpResult {
    enum class Group { ACCEPTED, REJECTED, UNKNOWN_RESULT }

    /** 0 is the lock's "done"; any other byte value is a refusal; anything outside a byte is unknown. */
    @JvmStatic
    fun getGroup(opResult: Int): Group = when (opResult) {
        0 -> Group.ACCEPTED
        in 1..0xFF -> Group.REJECTED
        else -> Group.UNKNOWN_RESULT
    }
}
