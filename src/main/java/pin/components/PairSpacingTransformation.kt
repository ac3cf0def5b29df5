/*
 * Displays input in space-separated pairs, e.g. "123456" as "12 34 56", and maps cursor offsets
 * both ways between the raw and spaced text.
 */
package pin.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

internal class PairSpacingTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val result = groupWithSpaces(text)
        return TransformedText(AnnotatedString(result), PairSpacingOffsetMapping(result))
    }

    private fun groupWithSpaces(sequence: CharSequence) =
        sequence.chunked(2).joinToString(separator = " ")

    /**
     * The cursor must be placed between the chunks without putting it on the space separator
     */
    private class PairSpacingOffsetMapping(private val text: String) : OffsetMapping {
        // Index n holds one past the n-th non-space character, so for "12 34 56" offset 2 maps to
        // 2, before the space, and offset 3 maps to 4.
        override fun originalToTransformed(offset: Int) =
            listOf(0).plus(
                text.mapIndexedNotNull { i, c ->
                    i.takeIf { c != ' ' }?.inc()
                }
            )[offset]

        // Subtracts the spaces that lie before the offset, so 3 becomes 2 and 6 becomes 4.
        override fun transformedToOriginal(offset: Int) =
            offset - text.mapIndexedNotNull { i, c ->
                i.takeIf { c == ' ' }
            }.count { it < offset }
    }
}
