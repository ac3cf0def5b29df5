/*
 * Holds one support question's id, title, body text and analytics value.
 */
package support

data class SupportQuestion(
    val id: String,
    val title: String,
    val body: String,
    val analytics: String,
)
