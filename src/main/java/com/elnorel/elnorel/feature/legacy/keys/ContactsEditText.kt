/*
 * Turns contact tokens typed into this field into image chips and keeps the tokens free of
 * repeats. On every text change, the internal watcher first rebuilds the chip spans and then scans
 * for duplicate segments. The span rebuild calls setText with all tracked watchers detached, so it
 * does not trigger itself. The duplicate fix calls setText with the watchers still attached.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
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
import app.support.DimensionUtils
import com.elnorel.elnorel.R

/**
 * EditText that draws each match of ShareKeyActivity.pattern as a bitmap chip over the raw
 * text, which stays unchanged underneath.
 */
class ContactsEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {

    /**
     * Divisor for the chip drawable bounds: with pxPerDp 3, a chip measured at 300x90 gets bounds
     * of 100x30.
     */
    private val pxPerDp = DimensionUtils.dpToPx(context, 1)

    /**
     * Only watchers registered through addTrackedTextWatcher are listed here and detached during
     * the chip rebuild; listeners added directly with addTextChangedListener still fire on that
     * internal setText.
     */
    private val textWatchers = ArrayList<TextWatcher>()

    private val changeWatcher = object : TextWatcher {

        override fun afterTextChanged(editable: Editable?) {}

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        // Runs on each edit, including the setText made by checkForDuplicates, but not on the one
        // in replaceContactsWithChips, because that method detaches this watcher first.
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            replaceContactsWithChips()
            checkForDuplicates()
        }

    }

    init {
        // Registering through the tracked path lets the chip rebuild detach this watcher around
        // its own setText.
        addTrackedTextWatcher(changeWatcher)
    }

    fun checkForDuplicates() {
        val text = text.toString()
        val tempList = arrayListOf<String>()
        var lastIndex = 0
        // Splits the text into segments that each end at a '>'; any text after the last '>' forms
        // no segment and is not compared. For example, "<a><b><a>" yields three segments but a set
        // of two, so the text becomes "<a><b> ".
        for ((index, char) in text.withIndex()) {
            if (char == '>') {
                // Dropping the space before '{' and after '>' makes segments that differ only in
                // that spacing compare as equal.
                tempList.add(text.substring(lastIndex, index + 1)
                        .replace(" {", "{").replace("> ", ">"))
                lastIndex = index + 1
            }
        }
        // LinkedHashSet drops repeats while keeping first-seen order, so a smaller size means at
        // least one segment appears twice.
        val set = LinkedHashSet(tempList)
        if (set.size != tempList.size) {
            Toast.makeText(context, context
                .getString(R.string.contacts_edit_text_you_have_already_added_this_contact), Toast.LENGTH_LONG).show()
            // Watchers stay attached here, so this re-enters the checks once; the rebuilt text has
            // unique segments and stops there. Segments keep their first order.
            setText(set.joinToString("") + " ")
            return
        }
    }

    fun addTrackedTextWatcher(textWatcher: TextWatcher) {
        textWatchers.add(textWatcher)
        addTextChangedListener(textWatcher)
    }

    @Suppress("FoldInitializerAndIfToElvis")
    fun replaceContactsWithChips() {
        val initialString = text.toString()
        // Text with no '<' skips the span rebuild and the setText entirely.
        if (!initialString.contains("<"))
            return
        val matcher = ShareKeyActivity.pattern.matcher(initialString)
        // Spans are built on a fresh copy of the whole text, so every match is wrapped again on
        // each call, and setText replaces the previous spans.
        val ssb = SpannableStringBuilder(initialString)
        while (matcher.find()) {
            val tv = TextView(context)
            tv.setTextColor(ContextCompat.getColor(context, R.color.black_87))
            tv.setBackgroundResource(R.drawable.rectangle_grey)
            tv.textSize = textSize
            tv.setPadding(
                DimensionUtils.dpToPx(context, 24),
                DimensionUtils.dpToPx(context, 5),
                DimensionUtils.dpToPx(context, 24),
                DimensionUtils.dpToPx(context, 5)
            )
            // Group 1 of the match becomes the chip label, while the span still covers the whole
            // match.
            tv.text = matcher.group(1)
            val wrapContentSpec =
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // UNSPECIFIED on both axes lets the label take its natural size plus the padding set
            // above.
            tv.measure(wrapContentSpec, wrapContentSpec)
            val height = tv.measuredHeight
            val width = tv.measuredWidth
            // Laying out at the measured size gives the view the width and height read next, which
            // the cached bitmap then uses.
            tv.layout(0, 0, width, height)
            val width1 = tv.width
            val height1 = tv.height
            val bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.translate(-tv.scrollX.toFloat(), -tv.scrollY.toFloat())
            tv.draw(canvas)
            tv.isDrawingCacheEnabled = true
            // If the view yields no drawing cache, the method returns before any setText, leaving
            // the text and its old spans as they were.
            val cacheBmp = tv.drawingCache ?: return
            // The cache is copied into a mutable bitmap before destroyDrawingCache releases it.
            val viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true)
            tv.destroyDrawingCache()
            val bitmapDrawable = BitmapDrawable(tv.resources, viewBmp)
            bitmapDrawable.setBounds(0, 0, width / pxPerDp, height / pxPerDp)
            val span = ImageSpan(bitmapDrawable, ImageSpan.ALIGN_BOTTOM)
            // EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of a chip out of its span.
            ssb.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // remove custom listeners if exists
        for (watcher in textWatchers)
            // Without detaching, setText would fire changeWatcher and run this method again
            // without end.
            removeTextChangedListener(watcher)
        setText(ssb)
        // The builder holds the same characters as initialString, so this puts the cursor at the
        // end of the text.
        setSelection(initialString.length)
        // resume custom listeners
        for (watcher in textWatchers)
            addTextChangedListener(watcher)
    }
}
