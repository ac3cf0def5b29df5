/*
 * Tags typed email addresses or phone numbers in a contacts editor for chip drawing, and removes a
 * chip on backspace. beforeTextChanged records each edit's size and whether a deleted character
 * was '>'. afterTextChanged reads those fields: a one-character deletion of a chip's closing '>'
 * removes that chip's text and span. An edit that adds characters and leaves a trailing space tags
 * the last valid word as {value}<value>, then asks the editor to dedupe and draw chips.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.text.Editable
import android.text.TextWatcher
import android.text.style.ImageSpan
import contacts.ContactValidator
import app.support.Logger2

/**
 * A helper [TextWatcher], which observers the changes in the Contacs editor and tags the wanted part of the text to be transformed to a chip on the editor
 */
internal class ContactChipsWatcher(
    private val editText: ContactsEditText
) : TextWatcher {

    /**
     * Set by beforeTextChanged for the next afterTextChanged: characters inserted (0 means pure
     * deletion), characters replaced, and whether the first removed one was '>'.
     */
    private var lastAfter = 0
    private var lastCount = 0
    private var afterClosingBracket: Boolean = false

    override fun afterTextChanged(e: Editable?) {
        e ?: return
        val start = editText.selectionEnd.takeIf { it >= 0 } ?: 0

        when (lastAfter) {
            0 -> {
                if (lastCount == 1) {
                    val spans: Array<ImageSpan> =
                        e.getSpans(0, start, ImageSpan::class.java)

                    if (afterClosingBracket) {
                        // Only a backspace over a '>' that ends the last found ImageSpan exactly
                        // at the cursor removes a chip; other single deletions are ignored.
                        if (spans.isEmpty() || e.getSpanEnd(spans.last()) != start) return
                    } else {
                        return
                    }
                    val last = spans.last()

                    Logger2.info(TAG, "removed a span")
                    e.replace(e.getSpanStart(last), e.getSpanEnd(last), "")
                    e.removeSpan(last)
                }
            }

            else -> {
                // Tagging needs over three characters, a trailing space and no '>' before it; that
                // last check also stops the replace below from retagging when it re-enters this
                // watcher.
                if (e.length <= 3) return
                val text = e.toString()
                if (text[e.length - 1] != ' ') return
                if (text[e.length - 2] == '>') return

                var startOfToken =
                    text.lastIndexOf('>')
                startOfToken = if (startOfToken == -1) 0
                else if (startOfToken + 1 < text.length) startOfToken + 1
                else startOfToken

                while (startOfToken < text.length && text[startOfToken] == ' ')
                    startOfToken++

                val token = text.substring(startOfToken)
                var startToken = 0
                var endToken = token.length - 1
                var found = false

                // Trims characters at or below ' ' from both ends of the token.
                while (startToken <= endToken) {
                    val tokenChar = if (!found) token[startToken] else token[endToken]
                    val isSpace = tokenChar <= ' '
                    if (!found) {
                        if (!isSpace) {
                            found = true
                        } else {
                            startToken++
                        }
                    } else if (!isSpace) {
                        break
                    } else {
                        endToken--
                    }
                }

                val emailOrPhoneNumber =
                    token.subSequence(startToken, endToken + 1).toString()

                if (emailOrPhoneNumber.isNotEmpty() && ContactValidator.matchesEmail(
                        emailOrPhoneNumber
                    ) || ContactValidator.isValidPhoneNumber(emailOrPhoneNumber)
                ) {
                    // tag the contact in the {value}<value> format
                    val phone = "{$emailOrPhoneNumber}<$emailOrPhoneNumber>"
                    // Stops before the trailing space, so the space stays after the tag.
                    e.replace(startOfToken, text.length - 1, phone)
                    editText.checkForDuplicates()
                    editText.replaceContactsWithChips()
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        lastAfter = after
        lastCount = count
        afterClosingBracket = if (after == 0 && s != null) {
            s.isNotEmpty() && s.length > start && s[start] == '>'
        } else {
            false
        }
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // NOT IMPLEMENTED.
    }

    companion object {
        private const val TAG = "ContactChipsEditor"
    }
}
