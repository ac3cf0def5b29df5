/*
 * An EditText that holds contacts as text segments ending in ">", removes repeated segments with a
 * toast, and draws each match of ShareKeyActivity's chip pattern as a bitmap ImageSpan. The
 * constructor registers a ContactsTextWatcher through addWatcher, which records every watcher so
 * applyChipSpans can detach them all before replacing the text and reattach them afterwards. The
 * static runDuplicateCheck lets outside code start the duplicate check.
 */
package com.elnorel.elnorel.keys

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.R

class ContactsEditText : EditText {

    /**
     * One dp in pixels; the chip drawable bounds are divided by it.
     */
    private var density = DimensionUtils.dpToPx(context, 1)
    /**
     * Only watchers added through addWatcher are listed here, so only these are silenced while
     * applyChipSpans replaces the text.
     */
    private var watchers: MutableList<TextWatcher> = ArrayList()
    private var watcher: ContactsTextWatcher = ContactsTextWatcher(this)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addWatcher(watcher)

    }

    companion object {
        @JvmStatic
        fun runDuplicateCheck(contactsEditText: ContactsEditText) {
            contactsEditText.checkForDuplicateContacts()
        }
    }

    private fun checkForDuplicateContacts() {
        val contacts = text.toString()
        var startIndex: Int = 0


        val uniqueSourceComponents: MutableList<String> = ArrayList()

        // Each ">" closes a segment running from the previous cut, so "a<x> a<x> " yields "a<x>"
        // and " a<x>", which match once the leading space is removed. Text after the last ">"
        // forms no segment.
        for (currentComponentIndex in contacts.indices) {
            if (contacts[currentComponentIndex].toString() == ">") {
                val currentComponent = contacts.substring(startIndex, currentComponentIndex + 1)
                val cleanedComponent = currentComponent.removePrefix(" ").replace(" {", "{").replace("> ", ">")
                uniqueSourceComponents.add(cleanedComponent)
                startIndex = currentComponentIndex + 1
            }
        }
        // A LinkedHashSet drops later repeats while keeping first-seen order.
        val wrongCharacterRemoved = LinkedHashSet<String>(
            uniqueSourceComponents
        )

        if (wrongCharacterRemoved.size != uniqueSourceComponents.size){
            Toast.makeText(context, context.getString(R.string.contacts_edit_text_you_have_already_added_this_contact), Toast.LENGTH_LONG).show()
            // The postfix is added once, not per segment, so "a<x>", "b<y>" become "a<x>b<y> ",
            // and any text after the last ">" is lost.
            setText(wrongCharacterRemoved.joinToString("", "", " "))
        }
    }

    fun addWatcher(textWatcher: TextWatcher) {
        watchers.add(textWatcher)
        addTextChangedListener(textWatcher)
    }

    fun applyChipSpans() {
        val pattern = ShareKeyActivity.getChipPattern()
        val contacts = text.toString()
        // With no "<" the text is left unchanged and no spans are set.
        if (!contacts.contains("<")) {
            return
        }
        val matcher = pattern.matcher(contacts)
        var spanable = SpannableStringBuilder(contacts)
        while (matcher.find()) {
            val editView = TextView(context)
            editView.setTextColor(ContextCompat.getColor(context, R.color.black_87))
            editView.setBackgroundResource(R.drawable.rectangle_grey)
            editView.textSize = textSize

            val linearlayoutCalendarLines = DimensionUtils.dpToPx(context, 24)

            val paddingVertical = DimensionUtils.dpToPx(context, 5)
            editView.setPadding(linearlayoutCalendarLines,paddingVertical,linearlayoutCalendarLines,paddingVertical)

            val nameChip = matcher.group(1)

            editView.text = nameChip

            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            editView.measure(measureSpec, measureSpec)

            val textViewHeight = editView.measuredHeight
            val textViewWidth = editView.measuredWidth
            // Layout gives the view the width and height that createBitmap reads below.
            editView.layout(0, 0, textViewWidth, textViewHeight)

            val bitmap = Bitmap.createBitmap(editView.width, editView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.translate((-editView.getScrollX()).toFloat(), (-editView.getScrollY()).toFloat())
            editView.draw(canvas)
            editView.isDrawingCacheEnabled = true

            // A null drawing cache leaves the whole method, so no chips are applied and the text
            // is not replaced.
            val cacheBmp = editView.drawingCache ?: return

            val viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true)
            editView.destroyDrawingCache()

            val bitmapDrawable = BitmapDrawable(editView.resources, viewBmp)
            bitmapDrawable.setBounds(0, 0, textViewWidth / density, textViewHeight / density)

            val span = ImageSpan(bitmapDrawable, ImageSpan.ALIGN_BOTTOM)

            // The span covers the whole match, so the raw contact text stays in the Editable but
            // is drawn as the chip image.
            spanable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Watchers are detached so setText does not fire them, and they are reattached once the
        // spanned text is in place.
        for (watch in watchers) {
            removeTextChangedListener(watch)
        }
        setText(spanable)
        // The builder keeps the plain text's length, so this places the cursor at the end.
        setSelection(contacts.length)
        for (watch in watchers) {
            addTextChangedListener(watch)
        }
    }

}
