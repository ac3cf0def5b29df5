/*
 * Three separate checks on a PIN string, each returning false for null. isSixDigits checks only
 * the length.
 */
package app.support

class PinValidator {
    /**
     * More than half of the characters must be distinct: "112233" gives 3/6 = 0.5 and fails.
     */
    fun hasEnoughUniqueChars(s: String?): Boolean {
        if (s == null) return false
        val uniqueLength = s.toSet().size.toDouble() / s.length
        return !(uniqueLength <= 0.5)
    }

    fun isSixDigits(s: String?): Boolean {
        return s?.length == 6
    }

    /**
     * Fails only for runs stepping by +1 or -1 throughout, such as "123456" or "654321", and for
     * strings shorter than two characters.
     */
    fun isNotSequential(s: String?): Boolean {
        val code = s ?: return false
        if (code.length < 2) return false
        val first = code[1] - code[0]
        if (first == -1) {
            for (i in 1 until code.length - 1) {
                if (code[i] - code[i + 1] != 1) return true
            }
            return false
        } else if (first == 1) {
            for (i in 1 until code.length - 1) {
                if (code[i] - code[i + 1] != -1) return true
            }
            return false
        }
        return true
    }

    companion object
}
