/*
 * Shows a bottom sheet with an optional title and one row per ListItem. setupDialog inflates the
 * list layout, then inflates a row for each item, hiding any icon or text whose resource is the -1
 * sentinel. A row with a listener runs that listener and then dismisses the sheet. The title and
 * items arrive only through the constructor, so onCreate closes a recreated instance that has no
 * items.
 */
package com.elnorel.elnorel.component.legacy.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elnorel.elnorel.R
import com.fullstory.FS
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Dialog that displays a list of clickable actions with optional icon.
 */
class BottomListDialog(
    @StringRes private val titleRes: Int = -1,
    private val instances: Collection<ListItem>? = null
) : BottomSheetDialogFragment() {

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the sheet has
     * neither its title nor its items, so it closes without showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (instances == null) {
            // With showsDialog false, the fragment does not create or show a dialog before dismiss
            // removes it.
            showsDialog = false
            dismiss()
        }
    }

    /**
     * The listener runs before the dismiss, so it still receives the clicked row while the sheet
     * is open.
     */
    private fun invokeAndDismiss(listener: View.OnClickListener, dialog: BottomListDialog, view: View) {
        listener.onClick(view)
        dialog.dismiss()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams")
        val container = inflater.inflate(R.layout.fragment_bottomsheet_list, null) as LinearLayout?

        container?.findViewById<TextView>(R.id.title)?.apply {
            // The default of -1 hides the title. Any larger value is passed to setText as a string
            // resource.
            if (titleRes > -1) {
                setText(titleRes)
            } else {
                this.visibility = View.GONE
            }
        }

        // Without an inflated container, no content view is set.
        container ?: return

        // orEmpty turns null instances into no rows.
        for (item in instances.orEmpty()) {
            // Inflating with a null parent means the layout_ attributes of the row's root are not
            // applied. If the inflated row is not a LinearLayout, that item is skipped.
            @SuppressLint("InflateParams")
            val layoutView =
                inflater.inflate(R.layout.fragment_bottomsheet_list_item, null) as LinearLayout?
                    ?: continue

            layoutView.findViewById<ImageView>(R.id.icon)?.apply {
                // Uses the same -1 sentinel as the title. The icon is set through
                // FS.Resources_setImageResource rather than directly on the ImageView.
                if (item.iconRes > -1) {
                    FS.Resources_setImageResource(this,item.iconRes)
                } else {
                    this.visibility = View.GONE
                }
            }

            layoutView.findViewById<TextView>(R.id.text)?.apply {
                if (item.textRes > -1) {
                    setText(item.textRes)
                } else {
                    this.visibility = View.GONE
                }
            }

            val listener = item.listener
            // A row without a listener gets no click handler, so tapping it neither acts nor
            // closes the sheet.
            if (listener != null) {
                layoutView.setOnClickListener {
                    invokeAndDismiss(listener, this, it)
                }
            }

            container.addView(layoutView)
        }

        // Replaces the dialog's content with the container after every row has been added.
        dialog.setContentView(container)
    }

    /**
     * Generic item in a list that displays as icon text and a click listener
     */
    class ListItem(
        @DrawableRes val iconRes: Int, @StringRes val textRes: Int,
        val listener: View.OnClickListener?
    )
}
