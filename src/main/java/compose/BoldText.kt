/*
 * Turns <bold>...</bold> tags into bold spans of an AnnotatedString and drops the tags themselves.
 */
package compose

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

fun String.parseBoldMarkup(): AnnotatedString = buildAnnotatedString {
    var currentItem = 0
    // Lazy matching pairs each opening tag with the nearest closing tag, and tags that never match
    // stay as plain text.
    Regex("<bold>(.*?)</bold>").findAll(this@parseBoldMarkup).forEach { result ->
        // text before match
        val afterText = this@parseBoldMarkup.substring(currentItem, result.range.first)
        append(afterText)

        //matched text
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            val matchGroup = result.groupValues[1]
            append(matchGroup)
        }

        // For "a<bold>b</bold>c" the match spans 1..14, so copying resumes at 15.
        currentItem = result.range.last + 1
    }

    // set remainings of text after last match
    val afterText = this@parseBoldMarkup.substring(currentItem)
    append(afterText)
}
