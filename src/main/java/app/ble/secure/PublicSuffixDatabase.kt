package app.ble.secure

import encoding.TextCharsets
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okhttp3.internal.and
import java.net.IDN

/**
 * A database for inferring the effective top-level domain plus one of a domain from the public
 * suffix rules held by [publicSuffixList].
 *
 * To use the default instance, call [sharedInstance].
 */
class PublicSuffixDatabase(private val publicSuffixList: ByteStringCodec) {

    private fun findMatchingRules(domainLabels: List<String>): List<String> {
        publicSuffixList.reset()

        val domainAsUtf8Bytes = Array(domainLabels.size) { domainLabels[it].encodeUtf8() }

        // Start by looking for an exact match, beginning with the leftmost label so that the rule
        // matching the most labels is found first.
        var normalRule: String? = null
        for (i in domainAsUtf8Bytes.indices) {
            normalRule = findRule(publicSuffixList.read(), domainAsUtf8Bytes, i)
            if (normalRule != null) {
                break
            }
        }

        // Look for a wildcard match by replacing the labels with "*" one after another.
        var exactExceptionRules: String? = null
        if (domainAsUtf8Bytes.size > 1) {
            val exceptionRuleLabels = domainAsUtf8Bytes.clone()
            var labelIndex = 0
            while (labelIndex < exceptionRuleLabels.size - 1) {
                exceptionRuleLabels[labelIndex] = WILDCARD_RULE
                val exactExactExceptionRules = findRule(
                    publicSuffixList.read(),
                    exceptionRuleLabels, labelIndex,
                )
                if (exactExactExceptionRules != null) {
                    exactExceptionRules = exactExactExceptionRules
                    break
                }
                labelIndex++
            }
        }

        // Exception rules are only looked up when a wildcard rule matched.
        var exceptionRule: String? = null
        if (exactExceptionRules != null) {
            for (labelIndex in 0 until domainAsUtf8Bytes.size - 1) {
                exceptionRule = findRule(publicSuffixList.readExceptions(), domainAsUtf8Bytes, labelIndex)
                if (exceptionRule != null) {
                    break
                }
            }
        }

        if (exceptionRule != null) {
            // Signal we've identified an exception rule.
            return ("!$exceptionRule").split('.')
        } else if (normalRule == null && exactExceptionRules == null) {
            return DEFAULT_RULES
        } else {
            val normalRuleLabels: List<String> =
                if (normalRule != null) normalRule.split('.') else listOf()
            val exceptionRuleLabels: List<String> =
                if (exactExceptionRules != null) exactExceptionRules.split('.') else listOf()

            return if (normalRuleLabels.size > exceptionRuleLabels.size) normalRuleLabels else exceptionRuleLabels
        }
    }

    private fun splitDomain(domain: String): List<String> {
        val p = domain.split('.')
        // A trailing dot leaves an empty last label, which is dropped.
        if (p.last().isEmpty())
            return p.dropLast(1)

        return p
    }

    /**
     * Returns the effective top-level domain plus one of [domain], or null if [domain] is itself a
     * public suffix.
     */
    fun getEffectiveTlPlusOne(domain: String): String? {
        val unicodeDomain = IDN.toUnicode(domain)!!

        val domainLabels = splitDomain(unicodeDomain)
        val rule = findMatchingRules(domainLabels)

        if (domainLabels.size == rule.size && rule[0][0] != '!') {
            // The domain is a public suffix.
            return null
        }

        val offset: Int
        if (rule[0][0] == '!') {
            // Exception rules hold the effective TLD plus one.
            offset = domainLabels.size - rule.size
        } else {
            // Otherwise the rule is for a public suffix, so we must take one more label.
            offset = domainLabels.size - (rule.size + 1)
        }

        val asciiDomainLabels = splitDomain(domain)

        return asciiDomainLabels.asSequence().drop(offset).joinToString(".")
    }

    companion object {
        private val WILDCARD_RULE = ByteString.of('*'.code.toByte())
        private val DEFAULT_RULES = listOf("*")

        private var defaultInstance: PublicSuffixDatabase =
            PublicSuffixDatabase(ByteStringCodec.Holder.buildDefault())

        val sharedInstance: PublicSuffixDatabase
            /** Returns the shared database. */
            get() = defaultInstance

        /**
         * Binary searches the newline-separated rules in [string] for one that equals the labels of
         * [domainAsUtf8Bytes] from [offset] on, joined by dots.
         */
        private fun findRule(string: ByteString, domainAsUtf8Bytes: Array<ByteString>, offset: Int): String? {
            var low = 0
            var high = string.size
            while (low < high) {
                // Step back from the midpoint to the newline in front of the current rule.
                var lineSeparator = (low + high) / 2
                while (lineSeparator > -1 && string[lineSeparator] != '\n'.code.toByte()) {
                    lineSeparator--
                }
                val lineStart = lineSeparator + 1

                var lineLength = 1
                while (string[lineStart + lineLength] != '\n'.code.toByte()) {
                    lineLength++
                }
                val lineEnd = lineStart + lineLength
                val ruleLength = lineEnd - lineStart

                var labelIndex = offset
                var expectDot = false
                var labelByteIndex = 0
                var ruleByteIndex = 0
                var compareResult: Int
                while (true) {
                    val labelByte: Int
                    if (expectDot) {
                        labelByte = '.'.code
                        expectDot = false
                    } else {
                        labelByte = domainAsUtf8Bytes[labelIndex][labelByteIndex] and 0xff
                    }
                    compareResult = labelByte - (string[lineStart + ruleByteIndex] and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    ruleByteIndex++
                    labelByteIndex++
                    if (ruleByteIndex == ruleLength) {
                        break
                    }
                    if (domainAsUtf8Bytes[labelIndex].size == labelByteIndex) {
                        // Last label reached without consuming the whole rule.
                        if (labelIndex == domainAsUtf8Bytes.size - 1) {
                            break
                        }
                        labelIndex++
                        expectDot = true
                        labelByteIndex = -1
                    }
                }

                if (compareResult < 0) {
                    high = lineSeparator
                } else if (compareResult > 0) {
                    low = lineEnd + 1
                } else {
                    // The common prefix matches; the lengths decide.
                    val ruleBytesLeft = ruleLength - ruleByteIndex
                    var labelBytesLeft = domainAsUtf8Bytes[labelIndex].size - labelByteIndex
                    for (i in labelIndex + 1 until domainAsUtf8Bytes.size) {
                        labelBytesLeft += domainAsUtf8Bytes[i].size
                    }

                    if (labelBytesLeft < ruleBytesLeft) {
                        high = lineSeparator
                    } else if (labelBytesLeft > ruleBytesLeft) {
                        low = lineEnd + 1
                    } else {
                        return string.substring(lineStart, lineStart + ruleLength).string(TextCharsets.DEFAULT)
                    }
                }
            }

            return null
        }
    }
}
