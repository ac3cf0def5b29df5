package accesscode

/**
 * The type of user that an access code record is for, by the code that the cloud and the lock
 * give it (no file names the types).
 */
@JvmInline
value class UniteAccessUserType(val code: Int)
