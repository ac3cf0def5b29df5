/*
 * An EditText that keeps contacts as text segments each ending in '>' and drops repeated segments
 * as the user types. It can also redraw matched segments as image chips. A watcher added in the
 * constructor calls normalizeContacts after every edit. addWatcher records each watcher, so
 * renderContactChips can detach them all while it replaces the text and reattach them afterwards.
 * Listeners added with addTextChangedListener directly are not recorded, so they still fire during
 * that replacement.
 */
package com.elnorel.elnorel.legacy.keys

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.R
import com.elnorel.elnorel.utils.NetworkUtils

/**
 * LEGACY CODE
 * Do not apply major changes only updates as needed.
 * */
class ContactsEditText : EditText {

    private val textWatchers = ArrayList<TextWatcher>()
    /**
     * Number of pixels in one dp; chip bounds are divided by it in renderContactChips.
     */
    private var density = NetworkUtils.dpToPx(context, 1)

    private val contactsWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            normalizeContacts()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        addWatcher(contactsWatcher)
    }

    private fun normalizeContacts() {
        val contactString = text.toString()
        val contactsList = ArrayList<String>()
        var lastIndex = 0
        // Cuts the text into segments that each end at a '>'; any text after the last '>' is not
        // kept in the list.
        contactString.forEachIndexed { index, character ->
            if (character == '>') {
                val contact = contactString.substring(lastIndex, index + 1)
                // Removes a space before '{' so segments that differ only by that space count as
                // duplicates.
                contactsList.add(contact.replace(" {", "{").replace("> ", ">"))
                lastIndex = index + 1
            }
        }
        // LinkedHashSet keeps the first occurrence of each segment in its original order. For
        // example, "<x><x>" gives two segments but a set of size 1.
        val noDuplicatedContacts = LinkedHashSet<String>(contactsList)
        if (noDuplicatedContacts.size != contactsList.size) {
            Toast.makeText(
                    context,
                    context.getString(R.string.contacts_edit_text_you_have_already_added_this_contact),
                    Toast.LENGTH_LONG
            ).show()
            // Rebuilding from the set drops the repeats and any text after the last '>', and
            // appends a trailing space. This setText fires the watcher again, but that pass finds
            // no duplicates, so it stops.
            val contactString = noDuplicatedContacts.joinToString("") + " "
            setText(contactString)
        }
    }

    fun addWatcher(textWatcher: TextWatcher) {
        textWatchers.add(textWatcher)
        addTextChangedListener(textWatcher)
    }

    fun renderContactChips() {
        val contactString = text.toString()
        if (!contactString.contains("<")) return
        // Each match becomes one chip, and group 1 of the match is the chip's label.
        val matcher = ShareKeyActivity.chipPattern().matcher(contactString)
        val ssb = SpannableStringBuilder(contactString)

        while (matcher.find()) {
            val textView = TextView(context).apply {
                setTextColor(ContextCompat.getColor(context, R.color.black_87))
                setBackgroundResource(R.drawable.rectangle_grey)

                val px24 = NetworkUtils.dpToPx(context, 24)
                val px5 = NetworkUtils.dpToPx(context, 5)
                textSize = this@ContactsEditText.textSize
                setPadding(px24, px5, px24, px5)
                text = matcher.group(1)
            }
            // With UNSPECIFIED, the TextView measures to the natural size of its label and
            // padding.
            val spec = View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
            )
            textView.measure(spec, spec)

            val height = textView.measuredHeight
            val width = textView.measuredWidth
            textView.layout(0, 0, width, height)

            val b = Bitmap.createBitmap(
                    textView.width,
                    textView.height,
                    Bitmap.Config.ARGB_8888
            )
            val c = Canvas(b)
            c.translate(-textView.scrollX.toFloat(), -textView.scrollY.toFloat())
            textView.draw(c)
            textView.isDrawingCacheEnabled = true
            // If no drawing cache is produced, the method returns early and applies none of the
            // chips.
            val cacheBmp = textView.drawingCache ?: return
            val viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true)
            textView.destroyDrawingCache()
            val chipDrawable = BitmapDrawable(textView.resources, viewBmp)
            val scale = density
            // Bounds are divided by density. For example, 300x60 px at density 3 gives 100x20.
            chipDrawable.setBounds(0, 0, width / scale, height / scale)

            ssb.setSpan(ImageSpan(chipDrawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Recorded watchers are detached so this setText does not run normalizeContacts on the
        // spanned text.
        textWatchers.forEach {
            this@ContactsEditText.removeTextChangedListener(it)
        }
        setText(ssb)
        // Puts the cursor at the end of the text.
        setSelection(contactString.length)
        textWatchers.forEach {
            this@ContactsEditText.addTextChangedListener(it)
        }
    }

}
