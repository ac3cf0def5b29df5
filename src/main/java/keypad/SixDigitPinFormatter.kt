/*
 * Formats a PIN field as it is typed, keeping only digits and grouping them as two, two and the
 * rest, so "1234567" becomes "12 34 567". beforeTextChanged records whether characters are being
 * removed; afterTextChanged then either only validates (when deleting) or trims, filters, regroups
 * and rewrites the field before validating. isFormatting stops the setText calls here from
 * starting a second pass, since each setText runs this watcher again. With a null view the length
 * is 0, so nothing is rewritten or validated.
 */
package keypad

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.support.Logger2
import java.util.regex.Pattern

class SixDigitPinFormatter(private val view: EditText?,
                           private val validateFun: (text: Editable) -> Unit) : TextWatcher {

    private var isFormatting = false
    private var isDeleting = false

    override fun afterTextChanged(editable: Editable) {
        if (isDeleting) {
            validateFun(editable)
        }
        if (!isFormatting && !isDeleting) {
            isFormatting = true
            val originalText = view?.text.toString().trim()
            view?.setText(originalText)
            view?.setSelection(view?.text?.length ?: 0)
            val length = view?.text?.length ?: 0
            if (length > 0) {
                try {
                    val ex = "[0-9]+"
                    val pattern = Pattern.compile(ex)
                    val newPin = StringBuilder()
                    for (i in 0 until length) {
                        val digit = originalText[i].toString()
                        val isNumber = pattern.matcher(digit).find()
                        if (isNumber) {
                            newPin.append(digit)
                        }
                    }
                    var result = ""
                    // "123456" gives "12 34 56", "123" gives "12 3"; the last group is not capped.
                    result = if (newPin.toString().length > 4) {
                        newPin.toString().substring(0, 2) + " " + newPin.toString().substring(2, 4) + " " + newPin.toString().substring(4, newPin.toString().length)
                    } else if (newPin.toString().length > 2) {
                        newPin.toString().substring(0, 2) + " " + newPin.toString().substring(2, newPin.toString().length)
                    } else {
                        newPin.toString()
                    }
                    view?.setText(result)
                    view?.setSelection(view?.text?.length ?: 0)
                } catch (e: IndexOutOfBoundsException) {
                    Logger2.error("SixDigitPinFormatter", "IndexOutOfBoundsException new pin. " + view?.text)
                }
                validateFun(editable)
            }
            isFormatting = false
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // A backspace reports count 1 and after 0.
        isDeleting = count > after
        if (isDeleting && (start == 2 || start == 5)) { //deleting a space..set the previous character to be deleted
            // Cuts count+1 characters from the end of the text, so "12 " with its space deleted
            // becomes "1".
            view?.setText(view?.editableText?.subSequence(0, view?.editableText?.length!! - (count + 1)).toString())
            view?.setSelection(view?.text?.length ?: 0)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    companion object {

        const val MAX_LENGTH = 8
    }
}
