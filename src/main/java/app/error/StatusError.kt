/*
 * Base throwable carrying a numeric code; toString shows class name, message, then code 255 as
 * (255/0xff).
 */
package app.error

abstract class StatusError(
    val code: Int,
    final override val message: String
) : Throwable(message) {
    final override fun toString(): String {
        val name = this::class.simpleName
        val hex = String.format("0x%x", code)
        return "$name $message ($code/$hex)"
    }
}
