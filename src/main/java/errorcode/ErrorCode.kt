package errorcode

/**
 * What an error code of the device kit tells: its category, number and texts for the user.
 */
interface ErrorCode {
    val type: String
    val code: Int
    val description: String?
    val recovery: String?
}
